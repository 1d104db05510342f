/*
 * Calls willContactYou on the presenter's fragment, and is skipped entirely when fragment()
 * returns null at invocation time.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
