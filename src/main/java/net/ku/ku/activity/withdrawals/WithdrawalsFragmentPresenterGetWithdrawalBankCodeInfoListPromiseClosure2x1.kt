/*
 * Handles a failed bank-code-list request: logs the throwable under that API's failure name, then
 * calls getDataError(null) on the fragment, if there is one.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalBankCodeInfoList.getName(), throwable)
        presenter.fragment()?.run {
            getDataError(null)
        }
    }
}
