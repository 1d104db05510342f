/*
 * A grid layout manager for the expanded sports slider that reports it cannot scroll vertically,
 * so its rows never scroll.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class RHallViewGridLayoutManagerClosure(
    context: Context,
    spanCount: Int
) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
