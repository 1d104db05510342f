/*
 * Always connects the fragment to customer service, and for a nonzero event also starts the
 * disposable-service captcha check.
 */
package net.ku.ku.activity.withdrawals

internal class AddRCoinWalletFragmentPresenterGetVerifyModeClosure3x1x1(
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val event: Int
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.connectCustomerService()
        // For example, event 0 only connects, while event 2 connects and then runs the check.
        if (event != 0) {
            presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
        }
    }
}
