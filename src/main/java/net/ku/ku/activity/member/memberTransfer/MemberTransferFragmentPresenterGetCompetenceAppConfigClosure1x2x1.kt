/*
 * Asks the attached fragment to check the account and the nickname.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterGetCompetenceAppConfigClosure1x2x1(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.checkAccountAndNickname()
    }
}
