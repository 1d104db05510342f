/*
 * Logs a thrown failure of the global withdrawal level setting request through Report, then calls
 * the fragment's getDataError with null. That call runs only if a fragment is present.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(
            ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(),
            throwable
        )
        presenter.fragment()?.getDataError(null)
    }
}
