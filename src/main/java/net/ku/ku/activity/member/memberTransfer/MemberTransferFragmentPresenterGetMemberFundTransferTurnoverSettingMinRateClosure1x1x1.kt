/*
 * Runs as a deferred UI update that forwards the minimum turnover rate, a Double unwrapped from
 * DataResp, to the presenter's fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp

internal class MemberTransferFragmentPresenterGetMemberFundTransferTurnoverSettingMinRateClosure1x1x1(
    private val presenter: MemberTransferFragmentPresenterKt,
    private val resp: DataResp<Double>): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setRefundMinRate(resp.data)
    }
}
