/*
 * Closes the hot list at once, then checks whether to show the input list, passing null.
 */
package net.ku.sm.activity.view.beauty

internal class BeautyRoomViewV2InitListenerMainEventClosure6x1x1(private val room: BeautyRoomViewV2) : () -> Unit {

    override fun invoke() {
        room.pagerListener.closeRvHot(true)
        room.checkToShowInputList(null)
    }
}
