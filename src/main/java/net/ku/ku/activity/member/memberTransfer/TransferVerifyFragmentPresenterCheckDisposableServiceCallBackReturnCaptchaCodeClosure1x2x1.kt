/*
 * Calls disableCustomService on the presenter's fragment, and does nothing when fragment() returns
 * null at invocation.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.disableCustomService()
    }
}
