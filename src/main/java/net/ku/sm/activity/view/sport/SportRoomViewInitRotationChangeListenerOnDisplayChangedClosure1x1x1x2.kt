/*
 * Runs after a rotation. It refocuses the chat input, reapplies the saved keyboard height for the
 * current orientation, and then clears the rotation flag in the completion callback.
 */
package net.ku.sm.activity.view.sport

class SportRoomViewInitRotationChangeListenerOnDisplayChangedClosure1x1x1x2(private val sportRoomView: SportRoomView, private val finalKeyboardHeight: Int) : () -> Unit {
    override fun invoke() {
        sportRoomView.roomChatView.inputView.requestFocus()
        sportRoomView.onKeyboardHeightChanged(finalKeyboardHeight, sportRoomView.context.resources.configuration.orientation, true) {
            sportRoomView.isRotationChange = false
        }
    }
}
