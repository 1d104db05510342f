/*
 * Callback that logs the captured throwable as an ApiGetWithdrawalBankCodeInfoList API failure,
 * then calls getDataError with null on the presenter's fragment if fragment() returns one. The log
 * is written even when there is no fragment.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: DepositFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalBankCodeInfoList.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
