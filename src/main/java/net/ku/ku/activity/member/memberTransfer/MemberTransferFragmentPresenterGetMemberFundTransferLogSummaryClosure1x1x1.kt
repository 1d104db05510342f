/*
 * Runs as a deferred UI update that sends only the first transfer log summary entry to the
 * presenter's fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.GetMemberFundTransferLogSummaryResp

internal class MemberTransferFragmentPresenterGetMemberFundTransferLogSummaryClosure1x1x1(
    private val presenter: MemberTransferFragmentPresenterKt,
    private val resp: GetMemberFundTransferLogSummaryResp): () -> Unit {
    override fun invoke() {
        // dataList must hold at least one entry, and no call is made while fragment() is null.
        presenter.fragment()?.setTransferOutAndFavor(resp.dataList[0])
    }
}
