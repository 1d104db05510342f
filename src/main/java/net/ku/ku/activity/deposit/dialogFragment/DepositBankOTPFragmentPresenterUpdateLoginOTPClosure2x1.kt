/*
 * Failure callback that reports the throwable to KuHelper under ApiUpdateIDNumber, then hides the
 * fragment's loading indicator.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateLoginOTPClosure2x1(private val result: Throwable,
                               private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiUpdateIDNumber, result, presenter.fragment())
        // Skipped when fragment() returns null.
        presenter.fragment()?.dismissLoading()
    }
}
