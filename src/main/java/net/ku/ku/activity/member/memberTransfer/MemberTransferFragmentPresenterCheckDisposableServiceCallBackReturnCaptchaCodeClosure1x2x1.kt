/*
 * Tells the presenter's fragment to disable custom service, and does nothing when fragment()
 * returns null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.disableCustomService()
    }
}
