/*
 * Keeps at most one item expanded in a RecyclerView by remembering its position in prePosition,
 * where -1 means none. expandSingleContent chooses between expanding, collapsing, or collapsing
 * the previous item and then expanding the tapped one. The listener does the actual view work for
 * each step.
 */
package net.ku.ku.util

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewTool (val listener: OnExpandListener) {

    interface OnExpandListener {
        fun recycleExpandView(holder: RecyclerView.ViewHolder, position: Int)

        fun recycleCollapseView(
            holder: RecyclerView.ViewHolder?,
            position: Int,
            isPreItem: Boolean,
            collapseDone : (() -> Unit)? = null
        )
    }

    var prePosition = -1

    fun expandSingleContent(current: Int, holder: RecyclerView.ViewHolder) {
        val expandPosition = if (prePosition == -1) {
            listener.recycleExpandView(holder, current)
            current
        } else{
            if (current == prePosition) {
                listener.recycleCollapseView(holder, current, false)
                -1
            } else {
                // The previous holder is null if recyclerView is unset or that item is not laid
                // out. The new item expands only when the listener invokes collapseDone.
                listener.recycleCollapseView(
                    recyclerView?.findViewHolderForAdapterPosition(prePosition),
                    prePosition,
                    true
                ) {
                    listener.recycleExpandView(
                        holder,
                        current
                    )
                }
                current
            }
        }

        // prePosition is stored at once, before any collapse callback runs.
        prePosition = expandPosition
    }

    var recyclerView : RecyclerView? = null
}
