/*
 * Collapses the pager view's hot list, passing true, when a pager view exists.
 */
package net.ku.sm.activity.view

internal class BeautyRoomViewInitListenerMainEventClosure16x1x1(private val roomView: BeautyRoomView) : () -> Unit {
    override fun invoke() {
        roomView.beautyPagerView?.closeRvHot(true)
    }
}
