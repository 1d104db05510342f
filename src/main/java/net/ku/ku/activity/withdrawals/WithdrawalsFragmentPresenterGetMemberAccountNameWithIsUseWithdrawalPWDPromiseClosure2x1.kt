/*
 * Logs a thrown failure of the account name and withdrawal password request through Report, then
 * calls getDataError with null. The log is written even when no fragment remains.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(
            ApiFailure.ApiGetMemberAccountNameWithIsUseWithdrawalPWD.getName(),
            throwable
        )
        presenter.fragment()?.getDataError(null)
    }
}
