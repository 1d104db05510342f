/*
 * Applies a chat send result to the room. On success it clears the input tip, focus and emoji
 * toggle, then appends the sent chat and scrolls to the bottom. On failure it shows a
 * send-too-fast tip.
 */
package net.ku.sm.activity.view

import net.ku.sm.R
import net.ku.sm.data.bean.Chat

internal class BeautyRoomViewInitRecyclerViewOnItemClickClosure5x1(private val roomView: BeautyRoomView) : (Boolean, Chat?) -> Unit {
    override fun invoke(sendResult: Boolean, chat: Chat?) {
        if (sendResult) {
            roomView.dismissInputTip()
            roomView.roomInputBar.etInput.clearFocus()
            roomView.roomInputBar.tbEmoji.isChecked = false

            // A null chat still counts as sent. The list only scrolls to the bottom and nothing is
            // added to the adapter.
            val tempChat = chat ?: run {
                roomView.nsvChatPopup.scrollToBottom()
                return
            }
            roomView.chatAdapter.apply {
                updateStopStatus(false)
                update(tempChat, false) { roomView.nsvChatPopup.scrollToBottom() }
            }
        } else {
            roomView.showInputTip(roomView.context.getString(R.string.sm_room_chat_input_send_too_fast))
        }
    }
}
