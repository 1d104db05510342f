/*
 * Action that enlarges the holder's preview to 110 percent on both axes.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyAdapterOnBindViewHolderClosure7(
    private val holder: BeautyAdapter.ViewHolder) : () -> Unit {
    override fun invoke() {
        holder.preview.scaleX = 1.1f
        holder.preview.scaleY = 1.1f
    }
}
