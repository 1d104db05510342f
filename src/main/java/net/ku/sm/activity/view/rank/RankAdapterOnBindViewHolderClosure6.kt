/*
 * Touch-down handler for donate rows: swaps the row background to the adapter's
 * donateTouchDownBackground.
 */
package net.ku.sm.activity.view.rank

import androidx.recyclerview.widget.RecyclerView

internal class RankAdapterOnBindViewHolderClosure6(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: RankAdapter,
) : () -> Unit {
    override fun invoke() {
        holder.itemView.background = adapter.donateTouchDownBackground
    }
}
