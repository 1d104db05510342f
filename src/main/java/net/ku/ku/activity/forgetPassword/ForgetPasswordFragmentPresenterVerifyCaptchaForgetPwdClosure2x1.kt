/*
 * Reports a captcha verification error to the fragment when invoked, and does nothing if
 * fragment() returns null.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure2x1(
        private val presenter: ForgetPasswordFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaForgetError()
    }

}
