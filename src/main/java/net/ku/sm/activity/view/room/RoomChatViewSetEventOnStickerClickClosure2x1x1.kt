/*
 * Sets tbEmoji to checked first, so that checkToShowInputList receives the toggle already in its
 * checked state.
 */
package net.ku.sm.activity.view.room

// 勾選表情按鈕並展開表情列表
internal class RoomChatViewSetEventOnStickerClickClosure2x1x1(private val view: RoomChatView) : () -> Unit {

	override fun invoke() {
		view.roomInputBar.tbEmoji.isChecked = true
		view.mListener.checkToShowInputList(view.roomInputBar.tbEmoji)
	}
}
