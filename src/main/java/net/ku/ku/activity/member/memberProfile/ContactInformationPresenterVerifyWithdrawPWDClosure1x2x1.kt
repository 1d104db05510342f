/*
 * A no-argument closure that forwards the whole VerifyWithdrawPwdResp to the fragment's
 * verifyWithdrawPWDSuccess, doing nothing when fragment() returns null.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.data.api.response.VerifyWithdrawPwdResp

internal class ContactInformationPresenterVerifyWithdrawPWDClosure1x2x1 (private val presenter: ContactInformationPresenter,
                                        private val response: VerifyWithdrawPwdResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyWithdrawPWDSuccess(response)
    }
}
