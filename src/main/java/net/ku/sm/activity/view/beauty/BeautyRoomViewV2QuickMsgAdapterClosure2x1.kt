/*
 * Sends a tapped quick message through the room's chat helper. It closes the quick-message toggle,
 * then on failure shows the "too fast" tip. On success it either scrolls the chat popup or adds
 * the returned chat and scrolls once the adapter's update finishes.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import net.ku.sm.R
import net.ku.sm.activity.view.talk.QuickMsgAdapter
import net.ku.sm.data.bean.QuickMsg

class BeautyRoomViewV2QuickMsgAdapterClosure2x1(private val roomView: BeautyRoomViewV2,private val context: Context) : QuickMsgAdapter.OnItemListener {

    override fun click(quickMsg: QuickMsg) {
        // The toggle is unchecked before the send, so the panel closes whatever the outcome.
        roomView.roomInputBar.tbQuickMsg.isChecked = false
        roomView.chatHelper.sendCRsAddQT(roomView,quickMsg,0,roomView.chatAdapter) { isSuccess, chat ->
            if (!isSuccess) {
                // The tip text comes from the context passed to the constructor, not from
                // roomView.context.
                roomView.showInputTip(context.getString(R.string.sm_room_chat_input_send_too_fast))
            } else {
                roomView.dismissInputTip()
                if (chat == null) {
                    roomView.nsvChatPopup.scrollToBottom()
                } else {
                    roomView.chatAdapter.updateStopStatus(false)
                    roomView.checkShowOrHideChat()
                    roomView.chatAdapter.update(
                        chat,
                        false
                    ) {
                        roomView.nsvChatPopup.scrollToBottom()
                    }
                }
            }
        }
    }

}
