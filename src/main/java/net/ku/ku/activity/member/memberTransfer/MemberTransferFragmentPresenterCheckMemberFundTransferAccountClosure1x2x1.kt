/*
 * Forwards the integer result captured at construction to the fragment's setTransferAccountResult,
 * skipped when fragment() returns null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterCheckMemberFundTransferAccountClosure1x2x1(private val presenter: MemberTransferFragmentPresenterKt, private val result: Int) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.setTransferAccountResult(result)
    }
}
