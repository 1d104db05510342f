/*
 * Failure callback that reports the throwable to KuHelper under ApiUpdateSelectedAccountNumber,
 * then hides the fragment's loading indicator.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure2x1(private val result: Throwable,
                                      private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiUpdateSelectedAccountNumber, result, presenter.fragment())
        // fragment() is called again after the report, so a null result skips only this step.
        presenter.fragment()?.dismissLoading()
    }
}
