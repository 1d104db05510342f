/*
 * Tells the presenter's fragment to disable custom service, or does nothing when fragment()
 * returns null.
 */
package net.ku.ku.activity.withdrawals

internal class AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(
    private val presenter: AddRCoinWalletFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.disableCustomService()
    }
}
