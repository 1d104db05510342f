/*
 * Reports the captcha-text update throwable through KuHelper.onTaskFailure tagged
 * ApiFailure.ApiUpdateCaptchaText before hiding the loading indicator, unlike the error handlers
 * that hide it first.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateCaptchaTextClosure2x1(
    private val error: Throwable,
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(
            ApiFailure.ApiUpdateCaptchaText,
            error,
            presenter.fragment()
        )
        presenter.fragment()?.dismissLoading()
    }
}
