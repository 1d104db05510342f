/*
 * Callback that hands a successful withdraw-password verification response to the presenter's
 * fragment; nothing happens when fragment() returns null.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import net.ku.ku.data.api.response.VerifyWithdrawPwdResp

internal class ContactInformationIdPresenterVerifyWithdrawPWDClosure1x2x1 (
    private val presenter: ContactInformationIdPresenter,
    private val resp: VerifyWithdrawPwdResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyWithdrawPWDSuccess(resp)
    }
}
