/*
 * Failure callback for the member withdrawal switch request. It logs the throwable under that
 * API's failure name, then reports an error with no response detail to any attached fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure2x1(private val throwable: Throwable,
                                                                                     private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalSwitch.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
