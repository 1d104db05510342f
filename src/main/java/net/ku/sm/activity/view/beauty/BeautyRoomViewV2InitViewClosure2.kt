/*
 * Handles the room input bar's events on behalf of the room view: gift taps, emoji toggling, focus
 * loss, tips, text sending and quick-message toggling. Sending text checks for blank input first.
 * Otherwise it passes the message, a 0 and the chat adapter to the room's chat helper. The chat
 * helper's callback clears the input and then either scrolls the chat popup or adds the returned
 * chat.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.activity.view.talk.changeGiftViewTabByChat
import net.ku.sm.data.bean.Chat
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.openSoftKeyboard

class BeautyRoomViewV2InitViewClosure2(private val roomView: BeautyRoomViewV2) : RoomInputBar.OnRoomInputBarListener {
    override fun onGiftClick(bean: Chat?) {
        roomView.dismissInputTip()
        roomView.checkToShowInputList(roomView.roomInputBar.giftBg)
        changeGiftViewTabByChat(roomView.giftview, bean)
        (roomView.context as? LiveActivity)?.presenter?.refreshDepositPoint()
    }

    override fun onEmojiOnClick() {
        // The toggle is flipped in code. Only a switch to unchecked gives control back to the text
        // field; switching it on leaves the keyboard alone.
        roomView.roomInputBar.tbEmoji.isChecked = !roomView.roomInputBar.tbEmoji.isChecked
        if (!roomView.roomInputBar.tbEmoji.isChecked) {
            roomView.checkToShowInputList(null)
            // 關閉表情 sticker
            // 顯示輸入框
            roomView.roomInputBar.etInput.requestFocus()
            openSoftKeyboard(roomView.roomInputBar.etInput)
        }
    }

    override fun onInputFocusChange(focused: Boolean) {
        if (!focused) {
            // 輸入框失去焦點時收起鍵盤
            hideSoftKeyboard(roomView)
            // Right after hiding the keyboard, the room view is told the keyboard height is now 0.
            roomView.onKeyboardHeightChanged(0)
        }
    }

    override fun showInputTip(msg: String) {
        roomView.showInputTip(msg)
    }

    override fun sendCRsAddT(sendMsg: String) {
        // Because of trim(), input made only of spaces or newlines, such as "  \n", counts as
        // empty. The tip is shown and both the ellipsized preview and the edit text are cleared,
        // without calling the chat helper.
        if (sendMsg.trim().isEmpty()) {
            roomView.context.getString(R.string.sm_room_chat_input_is_empty).let { tip ->
                showInputTip(tip)
                roomView.roomInputBar.tvInputEllipsize.setEllipsizeText("")
                roomView.roomInputBar.etInput.setText("")
                roomView.checkToShowInputList(null)
            }
        } else {
            // The 0 is passed as is. The callback receives whether the send was accepted and an
            // optional chat to display.
            roomView.chatHelper.sendCRsAddT(
                roomView,
                sendMsg,
                0,
                roomView.chatAdapter) { isSuccess, chat ->
                if (!isSuccess) {
                    showInputTip(roomView.context.getString(R.string.sm_room_chat_input_send_too_fast))
                } else {
                    roomView.dismissInputTip()
                    roomView.roomInputBar.tvInputEllipsize.setEllipsizeText("")
                    roomView.roomInputBar.etInput.setText("")
                    roomView.roomInputBar.tbEmoji.isChecked = false
                    // With no chat returned, only the popup scrolls. Otherwise the scroll waits
                    // for the adapter's update callback, so it runs after the new line is in
                    // place.
                    if (chat == null) {
                        roomView.nsvChatPopup.scrollToBottom()
                    } else {
                        roomView.chatAdapter.updateStopStatus(false)
                        // The chat, hidden while it had no line, shows with the member's own line (its pushed copy is dropped as shown).
                        roomView.checkShowOrHideChat()
                        roomView.chatAdapter.update(chat,false) {
                            roomView.nsvChatPopup.scrollToBottom()
                        }
                    }
                }
            }
        }
    }

    override fun onQuickMsgClick() {
        roomView.dismissInputTip()
        // The quick-message list is reset to its first item before its toggle is flipped.
        roomView.rvQuickMsg.scrollToPosition(0)
        roomView.roomInputBar.tbQuickMsg.isChecked = !roomView.roomInputBar.tbQuickMsg.isChecked
    }

}
