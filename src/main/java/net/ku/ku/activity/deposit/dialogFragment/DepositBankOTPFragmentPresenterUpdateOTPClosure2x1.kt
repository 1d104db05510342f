/*
 * Failure callback that reports the throwable to KuHelper under ApiUpdateOTP, then hides the
 * fragment's loading indicator.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateOTPClosure2x1(private val result: Throwable,
                          private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiUpdateOTP, result, presenter.fragment())
        // Runs after the failure is reported, and only when fragment() is non-null.
        presenter.fragment()?.dismissLoading()
    }
}
