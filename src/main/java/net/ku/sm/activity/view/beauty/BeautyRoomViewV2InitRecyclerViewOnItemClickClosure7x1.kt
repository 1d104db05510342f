/*
 * Handles the outcome of sending a chat. On failure it shows the "sending too fast" tip. On
 * success it dismisses the tip, clears input focus and the emoji toggle, then either scrolls the
 * popup or shows the returned chat.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.R
import net.ku.sm.data.bean.Chat

internal class BeautyRoomViewV2InitRecyclerViewOnItemClickClosure7x1(private val roomView: BeautyRoomViewV2) : Function2<Boolean, Chat?, Unit> {
    override fun invoke(isSuccess: Boolean, chat: Chat?) {
        if (!isSuccess) {
            roomView.showInputTip(roomView.context.getString(R.string.sm_room_chat_input_send_too_fast))
        } else {
            roomView.dismissInputTip()
            roomView.roomInputBar.etInput.clearFocus()
            roomView.roomInputBar.tbEmoji.isChecked = false
            // A null chat means nothing is added, so only a scroll happens. Otherwise the
            // adapter's update gets a follow-up closure built on the same room view.
            if (chat == null) {
                roomView.nsvChatPopup.scrollToBottom()
            } else {
                roomView.chatAdapter.updateStopStatus(false)
                roomView.checkShowOrHideChat()
                roomView.chatAdapter.update(chat,false,
                    BeautyRoomViewV2InitRecyclerViewOnItemClickClosure7x1x1x1(roomView))
            }
        }
    }
}
