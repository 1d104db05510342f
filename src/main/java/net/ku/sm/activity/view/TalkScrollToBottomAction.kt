package net.ku.sm.activity.view

class TalkScrollToBottomAction(private val view: BeautyRoomView) : () -> Unit {
    /**
     * Runs as the update callback, so the scroll covers rows just added rather than the old end of
     * the list.
     */
    override fun invoke() {
        // TalkDataHandler.invoke(...) chatAdapter update 成功後 callback
        view.nsvChatPopup.scrollToBottom()
    }
}
