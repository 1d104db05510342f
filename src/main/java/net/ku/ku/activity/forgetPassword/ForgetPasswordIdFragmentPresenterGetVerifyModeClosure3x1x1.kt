/*
 * Callback that sends the fragment to customer service, may request a captcha check, and always
 * re-enables the input rows afterwards.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordIdFragmentPresenterGetVerifyModeClosure3x1x1(
    private val presenter: ForgetPasswordIdFragmentPresenter,
    private val event: Int
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.connectCustomerService()
        // Any nonzero event adds the captcha callback check; zero skips it.
        if (event != 0) {
            presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
        }
        presenter.fragment()?.setRowsEnable(true)
    }
}
