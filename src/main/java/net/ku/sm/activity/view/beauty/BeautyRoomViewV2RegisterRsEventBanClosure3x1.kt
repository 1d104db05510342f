/*
 * No-argument callback that scrolls the room's chat popup to the bottom when built with true,
 * otherwise calls checkChetScrollState on rvChat.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2RegisterRsEventBanClosure3x1(
    private val scrollToBottom: Boolean, private val roomView: BaseBeautyRoomView
) : () -> Unit {
    override fun invoke() {
        if (scrollToBottom) {
            roomView.nsvChatPopup.scrollToBottom()
        } else {
            roomView.nsvChatPopup.checkChetScrollState(roomView.nsvChatPopup.rvChat)
        }
    }
}
