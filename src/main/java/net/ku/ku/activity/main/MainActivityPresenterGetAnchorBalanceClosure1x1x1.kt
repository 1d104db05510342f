/*
 * Passes null to the activity's anchor balance update, and does nothing when no activity is
 * attached.
 */
package net.ku.ku.activity.main

class MainActivityPresenterGetAnchorBalanceClosure1x1x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateAnchorBalance(null)
        }
    }
}
