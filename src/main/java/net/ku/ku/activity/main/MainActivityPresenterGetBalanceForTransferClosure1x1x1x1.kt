/*
 * Calls the activity's balance update with null for both the balance and the status code, and
 * skips this without an activity.
 */
package net.ku.ku.activity.main

class MainActivityPresenterGetBalanceForTransferClosure1x1x1x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateBalance(null, null)
        }
    }
}
