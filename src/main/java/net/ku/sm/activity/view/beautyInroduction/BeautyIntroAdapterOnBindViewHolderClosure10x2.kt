/*
 * Touch callback for a rank row, the second of the pair passed to touchChangeSetting; it sets the
 * row background back to the adapter's shared itemBackground.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.recyclerview.widget.RecyclerView

internal class BeautyIntroAdapterOnBindViewHolderClosure10x2(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: BeautyIntroAdapter
) : (() -> Unit) {
    override fun invoke() {
        holder.itemView.background = adapter.itemBackground
    }
}
