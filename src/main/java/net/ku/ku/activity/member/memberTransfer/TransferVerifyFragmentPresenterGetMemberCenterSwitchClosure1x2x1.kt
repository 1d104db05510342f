/*
 * Hands the member-center switch data and the isCheckPhoneBind flag, both captured at
 * construction, to the fragment's getMemberCenterSwitch. It is skipped when fragment() returns
 * null.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp

internal class TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val resp: DataResp<GetMemberCenterSwitchResp>, private val isCheckPhoneBind: Boolean) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getMemberCenterSwitch(resp.data, isCheckPhoneBind)
    }
}
