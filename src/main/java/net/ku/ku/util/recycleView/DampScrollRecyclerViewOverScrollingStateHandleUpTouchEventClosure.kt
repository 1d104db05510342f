/*
 * When invoked, moves the given view into its bounce-back state through its state-transition call.
 */
package net.ku.ku.util.recycleView

/** 形变值涨回去 */
internal class DampScrollRecyclerViewOverScrollingStateHandleUpTouchEventClosure(private val view: DampScrollRecyclerView) : () -> Unit {
    override fun invoke() {
        view.issueStateTransition(view.mBounceBackState)
    }
}
