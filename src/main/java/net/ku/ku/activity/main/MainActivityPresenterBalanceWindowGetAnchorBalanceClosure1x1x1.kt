/*
 * Clears the balance window's anchor balance by passing null, doing nothing without activity or
 * window.
 */
package net.ku.ku.activity.main

class MainActivityPresenterBalanceWindowGetAnchorBalanceClosure1x1x1(private val presenter: MainActivityPresenterKt) : ()->Unit{
    override fun invoke() {
        presenter.activity()?.let { activity -> activity.balanceWindow?.updateAnchorBalance(null) }
    }
}
