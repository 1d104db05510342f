/*
 * Calls willContactYou on the presenter's current fragment when run, or does nothing if the
 * presenter has no fragment.
 */
package net.ku.ku.activity.withdrawals

internal class AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(
        private val presenter: AddCreditCardFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
