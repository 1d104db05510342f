/*
 * Closes the hot list through the pager listener, passing true.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2InitListenerMainEventClosure9x1x1(private val room: BeautyRoomViewV2) : () -> Unit {

    override fun invoke() {
        room.pagerListener.closeRvHot(true)
    }
}
