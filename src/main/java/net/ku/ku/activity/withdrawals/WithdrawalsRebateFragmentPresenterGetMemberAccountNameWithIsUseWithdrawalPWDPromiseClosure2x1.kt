/*
 * Handles a thrown failure of the account-name and withdrawal-password lookup: it logs the
 * throwable under that API's failure name, then calls getDataError with null because there is no
 * error response.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

class WithdrawalsRebateFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: WithdrawalsRebateFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        // Logging comes first and runs even when the fragment is gone.
        Report.addApiFailureLog(ApiFailure.ApiGetMemberAccountNameWithIsUseWithdrawalPWD.getName(), throwable)
        presenter.fragment()?.apply {
            getDataError(null)
        }
    }
}
