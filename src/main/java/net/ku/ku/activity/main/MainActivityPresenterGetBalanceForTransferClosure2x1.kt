/*
 * Passes 1 to the activity's transfer maintain update, then hands the captured error to KuHelper
 * as an ApiGetBalance failure, with the activity argument possibly null.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class MainActivityPresenterGetBalanceForTransferClosure2x1(
    private val presenter: MainActivityPresenterKt,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateTransferMaintain(1)
        }
        KuHelper.onTaskFailure(ApiFailure.ApiGetBalance, error, presenter.activity())
    }
}
