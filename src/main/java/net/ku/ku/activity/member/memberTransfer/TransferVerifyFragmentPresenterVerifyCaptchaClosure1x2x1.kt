/*
 * Hands the captcha code stored in the held request back to the fragment's verifyCaptcha when
 * invoked.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.request.VerifyCaptchaReq

internal class TransferVerifyFragmentPresenterVerifyCaptchaClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val req: VerifyCaptchaReq) :
    () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyCaptcha(req.captchaCode)
    }
}
