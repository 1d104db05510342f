/*
 * Action that restores the holder's preview to normal scale on both axes.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyAdapterOnBindViewHolderClosure8(
    private val holder: BeautyAdapter.ViewHolder): () -> Unit {

    override fun invoke() {
        holder.preview.scaleX = 1.0f
        holder.preview.scaleY = 1.0f
    }
}
