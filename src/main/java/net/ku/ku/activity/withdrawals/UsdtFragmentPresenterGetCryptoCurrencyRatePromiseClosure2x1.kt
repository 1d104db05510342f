/*
 * Closure for a thrown rate-fetch failure. It logs the throwable under the rate API's failure
 * name, then signals the fragment with getDataError(null).
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class UsdtFragmentPresenterGetCryptoCurrencyRatePromiseClosure2x1(
    private val throwable: Throwable,
    private val presenter: UsdtFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiWithdrawalGetCryptoCurrencyRate.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
