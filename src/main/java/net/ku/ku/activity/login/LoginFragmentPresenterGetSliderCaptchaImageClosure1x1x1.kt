/*
 * Failure callback for a slider-captcha request: it tells the attached fragment, if there is one,
 * that the request failed, then passes the error response to KuHelper's status-code handling.
 */
package net.ku.ku.activity.login

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class LoginFragmentPresenterGetSliderCaptchaImageClosure1x1x1(
    private val presenter: LoginFragmentPresenterKt,
    private val resp: ErrorResp
) : () -> Unit {
    override fun invoke()  {
        presenter.fragment()?.getSliderCaptchaImageFailure()
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
