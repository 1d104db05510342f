package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp

/**
 * get security captcha image data
 */
internal class SecurityCaptchaImageAction(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetSliderCaptchaImageResp>,
    private val isLoginError: Boolean
) : () -> Unit {
    /**
     * The isLoginError flag is passed through unchanged, letting the activity tell a captcha
     * requested after a failed login apart from a normal one.
     */
    override fun invoke() {
        presenter.activity()?.getSecurityCaptchaImage(resp.data, isLoginError)
    }
}
