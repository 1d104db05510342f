/*
 * Passes null to the balance window's anchor balance update, skipping when activity or window is
 * absent.
 */
package net.ku.ku.activity.main

class MainActivityPresenterBalanceWindowGetAnchorBalanceClosure2x1(private val presenter: MainActivityPresenterKt) : () -> Unit  {
    override fun invoke() {
        presenter.activity()?.let { activity -> activity.balanceWindow?.updateAnchorBalance(null) }
    }
}
