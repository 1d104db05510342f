/*
 * Action that returns the holder's preview to full scale and hides its mask with GONE.
 */
package net.ku.sm.activity.view.beauty

import androidx.core.view.isGone

internal class BeautyHotAdapterOnBindViewHolderClosure2(
    private val holder: BeautyHotAdapter.ViewHolder): () -> Unit {

    override fun invoke() {
        holder.preview.scaleX = 1.0f
        holder.preview.scaleY = 1.0f
        holder.mask.isGone = true
    }
}
