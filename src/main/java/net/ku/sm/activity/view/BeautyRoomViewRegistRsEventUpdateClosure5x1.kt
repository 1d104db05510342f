/*
 * Scrolls the chat popup of the given view to its bottom.
 */
package net.ku.sm.activity.view

internal class BeautyRoomViewRegistRsEventUpdateClosure5x1(val view: BeautyRoomView ) :() -> Unit {
    override fun invoke() {
                view.nsvChatPopup.scrollToBottom()
    }
}
