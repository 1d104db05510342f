/*
 * Hands the captured error, which may be null, to the fragment's getDataError handler.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x1x1(private val presenter: MemberTransferFragmentPresenterKt, private val error: ErrorResp?) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(error)
    }
}
