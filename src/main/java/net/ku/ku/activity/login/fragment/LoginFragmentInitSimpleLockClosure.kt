/*
 * Lays out a RecyclerView as a three-column grid whose vertical scrolling is turned off.
 */
package net.ku.ku.activity.login.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class LoginFragmentInitSimpleLockClosure internal constructor(context: Context?) : GridLayoutManager(context, 3) {
    override fun canScrollVertically(): Boolean {
        // Disable vertical scrolling
        return false
    }
}
