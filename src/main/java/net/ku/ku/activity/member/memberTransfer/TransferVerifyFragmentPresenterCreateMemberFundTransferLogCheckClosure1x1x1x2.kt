/*
 * Sends the message from the captured error response to the fragment's goHome; nothing runs when
 * fragment() returns null at invocation.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x2(private val presenter: TransferVerifyFragmentPresenter, private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.goHome(resp.error.message)
    }
}
