/*
 * Item-click callback that scrolls the room's chat popup to its bottom.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2InitRecyclerViewOnItemClickClosure7x1x1x1(private val room: BeautyRoomViewV2) : () -> Unit {
    override fun invoke() {
        room.nsvChatPopup.scrollToBottom()
    }
}
