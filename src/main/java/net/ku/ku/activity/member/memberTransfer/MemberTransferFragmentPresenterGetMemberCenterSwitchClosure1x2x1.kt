/*
 * Delivers the captured switch response data to the fragment, together with the isCheckPhoneBind
 * flag fixed when this callback was created, and is skipped if no fragment is attached.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp

internal class MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x2x1(private val presenter: MemberTransferFragmentPresenterKt, private val resp: DataResp<GetMemberCenterSwitchResp>,
    private val isCheckPhoneBind: Boolean) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getMemberCenterSwitch(resp.data, isCheckPhoneBind)
    }
}
