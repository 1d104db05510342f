/*
 * Calls willContactYou on the presenter's fragment when invoked, and skips the call if fragment()
 * returns null.
 */
package net.ku.ku.activity.withdrawals

internal class AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(
    private val presenter: AddRCoinWalletFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
