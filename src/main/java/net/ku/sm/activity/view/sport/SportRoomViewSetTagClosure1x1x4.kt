/*
 * No-op callback that does nothing and returns Unit.
 */
package net.ku.sm.activity.view.sport

internal object SportRoomViewSetTagClosure1x1x4 : () -> Unit {

    override fun invoke() = Unit
}
