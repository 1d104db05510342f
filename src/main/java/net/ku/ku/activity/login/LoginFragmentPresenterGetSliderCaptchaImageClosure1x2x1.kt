/*
 * Success callback that hands the slider-captcha payload, with the flag saying whether it follows
 * a login error, to the presenter's fragment, and does nothing when no fragment is attached.
 */
package net.ku.ku.activity.login

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp

internal class LoginFragmentPresenterGetSliderCaptchaImageClosure1x2x1(
    private val presenter: LoginFragmentPresenterKt,
    private val resp: DataResp<GetSliderCaptchaImageResp>,
    private val isLoginError: Boolean
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getSliderCaptchaImage(resp.data,isLoginError)
    }
}
