/*
 * A callback run after a successful captcha check that hands the captcha code from the original
 * request to the fragment's verifyCaptchaSuccess.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.data.api.request.VerifyCaptchaReq

/**
 * 驗證驗證碼成功
 */
internal class AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x2(
    /*presenter*/
    private val presenter: AdditionalPhoneVerificationFragmentPresenter,
    /*參數*/
    private val req: VerifyCaptchaReq
) : () -> Unit {
    override fun invoke() {
        val fragment: AdditionalPhoneVerificationFragment? = presenter.fragment()
        // The ?. call skips the success handler when the fragment is null.
        fragment?.verifyCaptchaSuccess(req.captchaCode)
    }
}
