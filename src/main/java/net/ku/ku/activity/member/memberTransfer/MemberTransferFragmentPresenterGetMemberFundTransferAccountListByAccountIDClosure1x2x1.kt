/*
 * Runs as a deferred UI update that passes the account list from the captured fund transfer
 * response to the presenter's fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp

internal class MemberTransferFragmentPresenterGetMemberFundTransferAccountListByAccountIDClosure1x2x1(
    private val presenter: MemberTransferFragmentPresenterKt,
    private val resp: GetMemberFundTransferAccountListByAccountIDResp): () -> Unit {
    override fun invoke() {
        // Nothing happens if fragment() returns null.
        presenter.fragment()?.getAccountList(resp.dataList)
    }
}
