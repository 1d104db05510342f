/*
 * Runs each step on the presenter's fragment, skipped if fragment() returns null: connects
 * customer service, checks the captcha code only for a nonzero event, then re-enables rows.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordFragmentPresenterGetVerifyModeClosure3x1x1(
        private val presenter: ForgetPasswordFragmentPresenter,
        private val event: Int
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.connectCustomerService()
        if (event != 0) presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
        presenter.fragment()?.setRowsEnable(true)
    }

}
