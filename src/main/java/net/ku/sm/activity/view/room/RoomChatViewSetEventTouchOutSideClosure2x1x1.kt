/*
 * Clears etInput's focus only if it currently has focus, hides the soft keyboard through chatView,
 * passes null to checkToShowInputList, and calls closeGiftView with false.
 */
package net.ku.sm.activity.view.room

import net.ku.sm.activity.view.talk.ChatView
import net.ku.sm.util.hideSoftKeyboard

/** 觸碰聊天區以外處, 嘗試隱藏鍵盤 */
internal class RoomChatViewSetEventTouchOutSideClosure2x1x1(
	private val view: RoomChatView,
	private val chatView: ChatView
) : () -> Unit {

	override fun invoke() {
		view.roomInputBar.etInput
			.takeIf { it.isFocused }
			?.clearFocus()

		chatView.hideSoftKeyboard()
		view.mListener.checkToShowInputList(null)
		view.mListener.closeGiftView(false)
	}
}
