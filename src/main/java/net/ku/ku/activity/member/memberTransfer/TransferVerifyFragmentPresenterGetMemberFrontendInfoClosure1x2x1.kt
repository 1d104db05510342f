/*
 * Updates the fragment's view with the data field of the captured frontend-info response, and does
 * nothing when fragment() returns null.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.GetMemberFrontendInfoResp

internal class TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val resp: GetMemberFrontendInfoResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateView(resp.data)
    }
}
