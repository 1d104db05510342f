/*
 * Failure callback for the withdrawal bank code list request. It logs the throwable under that
 * API's failure name, then tells the fragment of an error with no response detail.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure2x1(private val throwable: Throwable,
                                                                                                private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalBankCodeInfoList.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
