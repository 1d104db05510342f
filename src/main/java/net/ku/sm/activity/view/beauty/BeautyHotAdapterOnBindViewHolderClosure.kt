/*
 * Action that scales the holder's preview up to 110 percent on both axes and shows its mask.
 */
package net.ku.sm.activity.view.beauty

import androidx.core.view.isVisible

internal class BeautyHotAdapterOnBindViewHolderClosure(
    private val holder: BeautyHotAdapter.ViewHolder) : () -> Unit {
    override fun invoke() {
        holder.preview.scaleX = 1.1f
        holder.preview.scaleY = 1.1f
        holder.mask.isVisible = true
    }
}
