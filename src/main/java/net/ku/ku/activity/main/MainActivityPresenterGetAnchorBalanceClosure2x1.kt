/*
 * Resets the activity's anchor balance with null, with the same effect as
 * GetAnchorBalanceClosure1x1x1.
 */
package net.ku.ku.activity.main

class MainActivityPresenterGetAnchorBalanceClosure2x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateAnchorBalance(null)
        }
    }
}
