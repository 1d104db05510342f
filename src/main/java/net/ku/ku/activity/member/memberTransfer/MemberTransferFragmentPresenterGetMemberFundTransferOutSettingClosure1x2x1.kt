/*
 * Runs as a deferred UI update that unwraps the transfer out setting from its DataResp wrapper and
 * hands it to the fragment as the limit.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberFundTransferOutSettingResp

internal class MemberTransferFragmentPresenterGetMemberFundTransferOutSettingClosure1x2x1(
    private val presenter: MemberTransferFragmentPresenterKt,
    private val resp: DataResp<GetMemberFundTransferOutSettingResp>): () -> Unit {
    override fun invoke() {
        // Skipped when fragment() returns null.
        presenter.fragment()?.setTransferOutLimit(resp.data)
    }
}
