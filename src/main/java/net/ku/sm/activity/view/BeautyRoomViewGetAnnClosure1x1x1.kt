/*
 * Callback that scrolls the given BeautyRoomView's chat popup to its bottom.
 */
package net.ku.sm.activity.view

/**
 * 滾回聊天底部
 */
internal class BeautyRoomViewGetAnnClosure1x1x1(private val view: BeautyRoomView) : (() -> Unit) {
    override fun invoke() {
        view.nsvChatPopup.scrollToBottom()
    }
}
