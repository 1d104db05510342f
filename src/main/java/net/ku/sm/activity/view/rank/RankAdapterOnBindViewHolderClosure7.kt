/*
 * Touch-up handler for donate rows: restores itemBackground, the same drawable every bind sets
 * first.
 */
package net.ku.sm.activity.view.rank

import androidx.recyclerview.widget.RecyclerView

internal class RankAdapterOnBindViewHolderClosure7(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: RankAdapter,
) : () -> Unit {
    override fun invoke() {
        holder.itemView.background = adapter.itemBackground
    }
}
