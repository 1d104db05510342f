/*
 * Checks the room input bar's emoji toggle when invoked, and does nothing else.
 */
package net.ku.sm.activity.view.beauty


internal class BeautyRoomViewV2InitRecyclerViewOnStickerClickClosure8x1(private val roomView: BeautyRoomViewV2) : Function0<Unit> {
    override fun invoke() {
        roomView.roomInputBar.tbEmoji.isChecked = true
    }
}
