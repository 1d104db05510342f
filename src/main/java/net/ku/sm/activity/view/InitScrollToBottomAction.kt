package net.ku.sm.activity.view

class InitScrollToBottomAction(private val view: BeautyRoomView) : (() -> Unit) {
    /**
     * Runs as the update callback, so the newly added chat row is included in the scroll.
     */
    override fun invoke() {
        // SendCrCallback.invoke(...) chatAdapter update 成功後 callback
        view.nsvChatPopup.scrollToBottom()
    }

}
