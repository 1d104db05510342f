/*
 * Reports the ID-number update throwable through KuHelper.onTaskFailure tagged
 * ApiFailure.ApiUpdateIDNumber, and only after that hides the loading indicator if a fragment is
 * returned.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateIDNumberClosure2x1(
    private val error: Throwable,
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(
            ApiFailure.ApiUpdateIDNumber,
            error,
            presenter.fragment()
        )
        presenter.fragment()?.dismissLoading()
    }
}
