/*
 * Reports a member nickname error to the presenter's fragment and leaves any loading dialog as it
 * is.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x3(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.memberNicknameError()
    }
}
