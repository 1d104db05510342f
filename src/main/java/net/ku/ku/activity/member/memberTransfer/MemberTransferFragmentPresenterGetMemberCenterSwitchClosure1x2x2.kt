/*
 * Reports a data error to the attached fragment without any error response.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x2x2(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
