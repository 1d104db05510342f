/*
 * Notifies the attached fragment that the app configuration was updated.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterGetCompetenceAppConfigClosure1x2x2(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.appConfigUpdated()
    }
}
