/*
 * When invoked, hides the touch background of an RHallViewHolder; a holder of any other type makes
 * the cast throw.
 */
package net.ku.sm.activity.view.rhall

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RHallContentAdapterOnBindViewHolderClosure11(private val holder: RecyclerView.ViewHolder) : () -> Unit {
    override fun invoke() {
        val rHallItem = holder as RHallContentAdapter.RHallViewHolder
        rHallItem.touchBg.visibility = View.GONE
    }
}
