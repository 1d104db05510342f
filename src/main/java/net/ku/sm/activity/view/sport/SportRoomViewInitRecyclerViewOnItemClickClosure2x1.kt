/*
 * When invoked, it stops the room's stream and clears the stored first-room response.
 */
package net.ku.sm.activity.view.sport

class SportRoomViewInitRecyclerViewOnItemClickClosure2x1(private val sportRoomView: SportRoomView) : () -> Unit {
    override fun invoke() {
        sportRoomView.stopStream()
        sportRoomView.firstRoomResp = null
    }
}
