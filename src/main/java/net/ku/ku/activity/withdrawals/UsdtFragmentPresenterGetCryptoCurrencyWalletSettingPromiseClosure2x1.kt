/*
 * Closure for a thrown wallet-setting fetch failure. It logs the throwable, which may be null,
 * under that API's failure name, then calls getDataError(null) on the fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure2x1(
    private val throwable: Throwable?,
    private val presenter: UsdtFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetCryptoCurrencyWalletSetting.getName(), throwable)
        presenter.fragment()?.getDataError(null)
    }
}
