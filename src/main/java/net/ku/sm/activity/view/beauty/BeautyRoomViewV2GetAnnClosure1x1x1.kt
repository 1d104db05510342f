package net.ku.sm.activity.view.beauty

/**
 * Keeps the chat popup pinned to its newest line when run.
 */
internal class BeautyRoomViewV2GetAnnClosure1x1x1(private val room: BeautyRoomViewV2) : () -> Unit {
    override fun invoke() {
        room.nsvChatPopup.scrollToBottom()
    }
}
