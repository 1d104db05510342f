/*
 * Records the throwable of a failed card-setting request through Report.addApiFailureLog, keyed by
 * an ApiFailure name.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositDetailIdFragmentPresenterGetPayeeAccountCardSettingClosure2x1(private val result: Throwable) : Function0<Unit> {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiCreateMemberWithdrawalLogAccountBook.getName(), result)
    }
}
