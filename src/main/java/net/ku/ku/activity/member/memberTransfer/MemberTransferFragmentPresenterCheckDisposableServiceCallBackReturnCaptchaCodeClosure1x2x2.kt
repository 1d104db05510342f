/*
 * Asks the presenter's fragment, if one is attached, to show that it will contact the member.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
