/*
 * Sends a tapped quick message through the chat helper and applies the result to the room. Success
 * clears the tip and appends the returned chat. Failure shows a send-too-fast tip. The handling
 * matches the typed-chat result closure, except that input focus and the emoji toggle are left as
 * they are.
 */
package net.ku.sm.activity.view

import android.content.Context

import net.ku.sm.R
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.data.bean.QuickMsg

class BeautyRoomViewQuickMsgAdapterClosure2x1(private val roomView: BeautyRoomView, private val context: Context) : QuickMsgAdapter.OnItemListener {
    override fun click(quickMsg: QuickMsg) {
        // The toggle is unchecked before sending, so it is reset whatever the send result.
        roomView.roomInputBar.tbQuickMsg.isChecked = false
        roomView.chatHelper.sendCRsAddQT(roomView, quickMsg, 0, roomView.chatAdapter) { sendResult, chat ->
            if (sendResult) {
                roomView.dismissInputTip()

                val tempChat = chat ?: run {
                    roomView.nsvChatPopup.scrollToBottom()
                    // The labelled return leaves only the result lambda after scrolling, not
                    // click.
                    return@sendCRsAddQT
                }
                roomView.chatAdapter.apply {
                    updateStopStatus(false)
                    update(tempChat, false) { roomView.nsvChatPopup.scrollToBottom() }
                }
            } else {
                roomView.showInputTip(context.getString(R.string.sm_room_chat_input_send_too_fast))
            }
        }
    }
}
