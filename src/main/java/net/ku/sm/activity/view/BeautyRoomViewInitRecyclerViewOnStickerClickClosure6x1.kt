/*
 * Sets the room input bar's emoji toggle to checked each time it is invoked.
 */
package net.ku.sm.activity.view

internal class BeautyRoomViewInitRecyclerViewOnStickerClickClosure6x1(private val roomView: BeautyRoomView) : () -> Unit {
    override fun invoke() {
        roomView.roomInputBar.tbEmoji.isChecked = true
    }
}
