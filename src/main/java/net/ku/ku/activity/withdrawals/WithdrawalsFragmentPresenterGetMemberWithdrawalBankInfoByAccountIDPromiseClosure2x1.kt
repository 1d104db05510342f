/*
 * Handles a failed bank-info-by-account-ID request: logs the throwable through Report under that
 * API's failure name, then reports a load error with no error body to the presenter's fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), throwable)
        // fragment() can return null, and then nothing is shown, although the failure is still
        // logged.
        presenter.fragment()?.run {
            getDataError(null)
        }
    }
}
