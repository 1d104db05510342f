/*
 * Reports the captured status code to the activity's balance update with no balance data, so the
 * view gets only the code.
 */
package net.ku.ku.activity.main

import net.ku.ku.value.StatusCode

class MainActivityPresenterGetBalanceForTransferClosure1x1x1x2(
    private val presenter: MainActivityPresenterKt,
    private val statusCode: StatusCode
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateBalance(null, statusCode)
        }
    }
}
