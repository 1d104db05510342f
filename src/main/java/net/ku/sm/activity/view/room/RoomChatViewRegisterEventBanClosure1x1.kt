/*
 * Calls scrollToBottom on roomChat when the captured scrollToBottom flag is true, and otherwise
 * calls checkChetScrollState instead.
 */
package net.ku.sm.activity.view.room

/**
 * 依 scrollToBottom 捲到底部, 否則檢查捲動狀態
 */
internal class RoomChatViewRegisterEventBanClosure1x1(
	private val scrollToBottom: Boolean,
	private val view: RoomChatView
) : () -> Unit {

	override fun invoke() {
		if (scrollToBottom) view.roomChat.scrollToBottom()
		else view.roomChat.checkChetScrollState()
	}
}
