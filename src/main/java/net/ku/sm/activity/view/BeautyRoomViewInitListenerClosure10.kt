/*
 * Input-bar listener for a BeautyRoomView. Each callback switches between the keyboard, emoji,
 * quick-message and gift panels and keeps the chat view in step. Sending trims the text and
 * rejects blank input on the spot; other text goes to chatHelper, and SendCrCallback handles the
 * result.
 */
package net.ku.sm.activity.view

import android.view.View
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.room.RoomInputBar
import net.ku.sm.data.bean.Chat
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.openSoftKeyboard

class BeautyRoomViewInitListenerClosure10(private val view: BeautyRoomView) :
    RoomInputBar.OnRoomInputBarListener {
    /**
     * Closes the tip, the keyboard, the input focus, the input list and the input bar before
     * showing the gift group. It refreshes deposit points only when hosted in a LiveActivity and
     * locks pager swiping.
     */
    override fun onGiftClick(data: Chat?) {
        view.dismissInputTip()
        hideSoftKeyboard(view = view)
        view.roomInputBar.etInput.clearFocus()
        view.checkToShowInputList(show = null)
        view.roomInputBar.visibility = View.GONE
        view.groupGift.visibility = View.VISIBLE

        view.checkShowOrHideChat()

        // 禮物面板美點更新
        (view.context as? LiveActivity)?.presenter?.refreshDepositPoint()

        // 禁止滑動
        view.beautyPagerView?.setViewPagerScrollLock(
            true,
            "onGiftClick",
            false
        )
    }

    override fun onEmojiOnClick() {
        // The emoji toggle is flipped here by hand. Turning it off moves focus back to the text
        // field and reopens the keyboard.
        view.roomInputBar.tbEmoji.isChecked = !(view.roomInputBar.tbEmoji.isChecked)
        if (!view.roomInputBar.tbEmoji.isChecked) {
            // 切換到輸入法鍵盤
            view.checkToShowInputList(show = null)
            view.roomInputBar.etInput.requestFocus()
            view.roomInputBar.etInput.openSoftKeyboard()
        }
    }

    override fun onInputFocusChange(hasFocus: Boolean) {
        // Losing focus reports a keyboard height of 0 for the current orientation.
        if (!hasFocus) {
            view.onKeyboardHeightChanged(
                0,
                orientation = view.resources.configuration.orientation
            )
        }
    }

    override fun showInputTip(msg: String) {
        view.showInputTip(msg)
    }

    override fun sendCRsAddT(sendMsg: String) {
        // Input of only spaces, such as three spaces, counts as empty: it shows a tip, clears both
        // text views, resets the input list and sends nothing.
        if (sendMsg.trim().isEmpty()) {
            showInputTip(
                msg = view.context.getString(R.string.sm_room_chat_input_is_empty)
            )
            view.roomInputBar.tvInputEllipsize.setEllipsizeText("")
            view.roomInputBar.etInput.setText("")
            view.checkToShowInputList(show = null)
            return
        }
        // The 0 is passed through unchanged, and SendCrCallback receives whether chatHelper added
        // the message.
        view.chatHelper.sendCRsAddT(
            view,
            sendMsg,
            0,
            view.chatAdapter,
            SendCrCallback(listener = this, view = view)
        )
    }

    /**
     * Resets the quick-message list to its first item before flipping the quick-message toggle.
     */
    override fun onQuickMsgClick() {
        view.dismissInputTip()
        view.rvQuickMsg.scrollToPosition(0)
        view.roomInputBar.tbQuickMsg.isChecked = !(view.roomInputBar.tbQuickMsg.isChecked)
    }
}
