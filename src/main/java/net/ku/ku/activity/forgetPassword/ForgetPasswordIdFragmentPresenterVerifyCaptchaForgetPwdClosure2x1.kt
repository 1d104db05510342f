/*
 * Callback that reports a captcha verification error to the fragment; a null fragment makes it a
 * no-op.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure2x1(
    private val presenter: ForgetPasswordIdFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        // 驗證碼錯誤
        presenter.fragment()?.verifyCaptchaForgetError()
    }
}
