/*
 * Handles a thrown failure of the bank-info-by-account request: it logs the throwable under that
 * API's failure name, then calls getDataError with null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsRebateFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), throwable)
        presenter.fragment()?.apply {
            getDataError(null)
        }
    }
}
