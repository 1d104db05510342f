/*
 * A single shared no-op callback: invoking it does nothing and returns Unit.
 */
package net.ku.sm.activity.view.room

/** 不需做任何事 */
internal object RoomChatViewOnRoomChatListenerDefaultImplsClosure : () -> Unit {
	override fun invoke() = Unit
}
