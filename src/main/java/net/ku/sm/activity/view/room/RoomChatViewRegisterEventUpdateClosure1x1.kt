/*
 * A closure whose only work is to scroll the view's roomChat to its bottom.
 */
package net.ku.sm.activity.view.room

// 收到更新後, 將列表捲到底部
internal class RoomChatViewRegisterEventUpdateClosure1x1(private val view: RoomChatView) : () -> Unit {

	override fun invoke() = view.roomChat.scrollToBottom()
}
