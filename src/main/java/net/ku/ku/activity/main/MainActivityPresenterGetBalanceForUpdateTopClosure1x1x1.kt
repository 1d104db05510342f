/*
 * Shows a zero balance on the activity under the tag ApiGetBalanceForUpdateTop, with the last flag
 * false.
 */
package net.ku.ku.activity.main

import java.math.BigDecimal

class MainActivityPresenterGetBalanceForUpdateTopClosure1x1x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateDisplayPoint("ApiGetBalanceForUpdateTop", BigDecimal.ZERO, false)
        }
    }
}
