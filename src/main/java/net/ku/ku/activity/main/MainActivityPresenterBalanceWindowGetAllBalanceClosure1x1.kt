/*
 * Refreshes the balance window's account balance, tagged "balanceWindowGetAllBalance", only while
 * the presenter has an activity.
 */
package net.ku.ku.activity.main

class MainActivityPresenterBalanceWindowGetAllBalanceClosure1x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.let { activity -> activity.balanceWindow?.refreshAccountBalance("balanceWindowGetAllBalance") }
    }

}
