/*
 * Runs as a deferred UI update that applies the fund transfer verify flag from the setting
 * response to the fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.data.api.response.GetMemberTransferVerifySettingResp

internal class MemberTransferFragmentPresenterGetMemberTransferVerifySettingClosure1x2x1(
    private val fragment: MemberTransferFragment,
    private val resp: GetMemberTransferVerifySettingResp): () -> Unit {
    override fun invoke() {
        // The fragment is captured directly rather than through presenter.fragment(), so there is
        // no null check here.
        fragment.setVerifyMode(resp.data.fundTransferVerify)
    }
}
