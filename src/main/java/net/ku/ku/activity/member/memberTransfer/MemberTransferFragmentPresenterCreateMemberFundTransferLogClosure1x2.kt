/*
 * Asks the presenter's fragment, when attached, to show the transfer success state.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x2(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.showTransferSuccess()
    }
}
