/*
 * Reports a captcha verification error to the presenter's fragment when invoked, skipping the call
 * if fragment() returns null.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure1x1x1(
        private val presenter: ForgetPasswordFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaForgetError()
    }

}
