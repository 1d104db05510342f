/*
 * Scrolls the chat popup to its bottom when scrollToBottom is set; otherwise it asks the popup to
 * recheck the scroll state of its chat list.
 */
package net.ku.sm.activity.view

internal class BeautyRoomViewRegistRsEventBanClosure5x1(val scrollToBottom:Boolean ,val view:BeautyRoomView) : () -> Unit {
    override fun invoke() {
                if (scrollToBottom) {
                    view.nsvChatPopup.scrollToBottom()
                } else {
                    view.nsvChatPopup.checkChetScrollState(view.nsvChatPopup.rvChat)
                }
    }
}
