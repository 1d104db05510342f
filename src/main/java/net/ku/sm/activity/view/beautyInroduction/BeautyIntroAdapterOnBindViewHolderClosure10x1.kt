/*
 * Touch callback for a rank row, the first of the pair passed to touchChangeSetting; it sets the
 * row background to the adapter's shared donateTouchDownBackground.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.recyclerview.widget.RecyclerView

internal class BeautyIntroAdapterOnBindViewHolderClosure10x1(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: BeautyIntroAdapter
) : (() -> Unit) {
    override fun invoke() {
        holder.itemView.background = adapter.donateTouchDownBackground
    }
}
