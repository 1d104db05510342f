/*
 * Handles a failed surcharge-setting request: logs the throwable under that API's failure name,
 * then calls the fragment's getDataError with null because no ErrorResp exists.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalLimitSurchargeSetting.getName(), throwable)
        // The log above runs even when there is no fragment to notify.
        presenter.fragment()?.run {
            getDataError(null)
        }
    }
}
