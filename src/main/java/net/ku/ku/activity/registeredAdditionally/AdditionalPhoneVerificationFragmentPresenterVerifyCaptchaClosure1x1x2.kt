/*
 * A callback that tells the presenter's fragment that captcha verification failed by calling
 * verifyCaptchaError.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment

/**
 * 驗證驗證碼失敗
 */
internal class AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x1x2(
    /*presenter*/
    private val presenter: AdditionalPhoneVerificationFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        val fragment: AdditionalPhoneVerificationFragment? = presenter.fragment()
        // With no fragment attached, the callback ends without any effect.
        if (fragment == null) return
        fragment.verifyCaptchaError()
    }
}
