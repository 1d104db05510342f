/*
 * Callback that hands the captcha code stored in the captured request to the fragment's
 * verification method; a missing fragment makes it a no-op.
 */
package net.ku.ku.activity.forgetPassword

import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq

internal class ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure1x2x1(
    private val presenter: ForgetPasswordIdFragmentPresenter,
    private val req: VerifyCaptchaForgetPwdReq
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyCaptchaForgetPwd(req.captchaCode)
    }
}
