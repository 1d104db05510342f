/*
 * Signals a type error to the presenter's fragment, if one is attached.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x6(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.typeError()
    }
}
