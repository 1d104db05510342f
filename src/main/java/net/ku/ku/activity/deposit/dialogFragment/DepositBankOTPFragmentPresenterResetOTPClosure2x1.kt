/*
 * Hides the loading indicator, reports the reset-OTP throwable through KuHelper.onTaskFailure
 * tagged ApiFailure.ApiResetOTP, then calls dismissLoading a second time once the report returns.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterResetOTPClosure2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.dismissLoading()
        KuHelper.onTaskFailure(ApiFailure.ApiResetOTP, error, presenter.fragment())
        presenter.fragment()?.dismissLoading()
    }
}
