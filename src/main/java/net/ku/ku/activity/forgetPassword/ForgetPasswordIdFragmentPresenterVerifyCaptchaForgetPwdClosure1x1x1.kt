/*
 * Callback that reports a captcha verification error to the fragment, if one is still attached.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure1x1x1(
    private val presenter: ForgetPasswordIdFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyCaptchaForgetError()
    }
}
