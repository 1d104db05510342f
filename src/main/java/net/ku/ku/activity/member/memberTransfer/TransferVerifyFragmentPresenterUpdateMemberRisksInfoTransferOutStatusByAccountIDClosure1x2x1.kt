/*
 * Passes the message from a status-update response to the presenter's fragment when invoked;
 * nothing happens if the presenter returns no fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataMessageResp

internal class TransferVerifyFragmentPresenterUpdateMemberRisksInfoTransferOutStatusByAccountIDClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val resp: DataMessageResp) :() -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateMemberRisksInfoTransferOutStatusByAccountID(resp.data.message)
    }
}
