/*
 * Passes the captcha code of the request captured at construction to the fragment's
 * verifyCaptchaForgetPwd, skipping the call if fragment() returns null.
 */
package net.ku.ku.activity.forgetPassword

import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq

internal class ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure1x2x1(
        private val presenter: ForgetPasswordFragmentPresenter,
        private val req: VerifyCaptchaForgetPwdReq
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaForgetPwd(req.captchaCode)
    }

}
