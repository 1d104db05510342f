/*
 * A closure that only scrolls roomChat to the bottom after a quick-reply send.
 */
package net.ku.sm.activity.view.room

// 發言或快捷回應後, 將列表捲到底部
internal class RoomChatViewSendAddQTClosure1x1x1(private val view: RoomChatView) : () -> Unit {

	override fun invoke() = view.roomChat.scrollToBottom()
}
