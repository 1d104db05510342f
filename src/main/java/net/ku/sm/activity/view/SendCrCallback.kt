/*
 * Handles the result of sending a chat line. A refused send shows the send-too-fast tip and keeps
 * the typed text. An accepted send clears the tip, both text views and the emoji toggle, then
 * either scrolls or appends the returned chat.
 */
package net.ku.sm.activity.view

import net.ku.sm.R
import net.ku.sm.data.bean.Chat

class SendCrCallback(
    private val listener: BeautyRoomViewInitListenerClosure10,
    private val view: BeautyRoomView
) : (Boolean, Chat?) -> Unit {
    override fun invoke(isAdded: Boolean, chat: Chat?) {
        if (!isAdded) {
            listener.showInputTip(
                view.context.getString(R.string.sm_room_chat_input_send_too_fast)
            )
        } else {
            view.dismissInputTip()
            view.roomInputBar.tvInputEllipsize.setEllipsizeText("")
            view.roomInputBar.etInput.setText("")
            // 關閉表情
            view.roomInputBar.tbEmoji.setChecked(false)
            if (chat == null) {
                // 沒有新訊息就滾到底部
                view.nsvChatPopup.scrollToBottom()
            } else {
                // The stop status is cleared before the update, and the adapter's callback scrolls
                // to the bottom once the new chat is added.
                view.chatAdapter.updateStopStatus(false)
                view.chatAdapter.update(chat, false, InitScrollToBottomAction(view))
            }
        }
    }
}
