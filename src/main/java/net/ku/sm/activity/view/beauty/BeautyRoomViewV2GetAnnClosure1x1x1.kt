/*
 * Zero-argument callback that scrolls the room's chat popup to its bottom.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2GetAnnClosure1x1x1(private val room: BaseBeautyRoomView) : () -> Unit {
    override fun invoke() {
        room.nsvChatPopup.scrollToBottom()
    }
}
