/*
 * Scrolls roomChat to the bottom, then calls afterFirstTalkData on dmkHelper only when dmkHelper
 * is not null.
 */
package net.ku.sm.activity.view.room

/**
 * 將列表捲到底部, 並通知彈幕首次對話資料已載入
 */
internal class RoomChatViewGetAnnClosure2x1x1(private val view: RoomChatView) : () -> Unit {
	override fun invoke() {
		view.roomChat.scrollToBottom()
		view.dmkHelper?.afterFirstTalkData()
	}
}
