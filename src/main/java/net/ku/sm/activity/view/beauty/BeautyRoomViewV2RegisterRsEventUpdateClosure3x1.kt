/*
 * No-argument callback that always scrolls the room's chat popup to its bottom.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2RegisterRsEventUpdateClosure3x1(
    private val roomView: BaseBeautyRoomView
) : () -> Unit {
    override fun invoke() {
        roomView.nsvChatPopup.scrollToBottom()
    }
}
