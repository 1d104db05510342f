/*
 * Logs the throwable under the ApiGetMemberWithdrawalBankInfoByAccountID failure name, then
 * signals a data error with no ErrorResp; the log is written even without a fragment.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure2x1(private val throwable: Throwable,
                                                      private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
