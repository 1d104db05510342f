/*
 * Logs the throwable under the ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType failure
 * name, then reports a data error with no ErrorResp to the fragment.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(private val throwable: Throwable,
                                                         private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        // Logging runs first and happens even when fragment() is null.
        Report.addApiFailureLog(ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
