/*
 * Failure callback for the image-only slider-captcha request, where the pair holds the error
 * response in first and the data response in second.
 */
package net.ku.ku.activity.login

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.util.KuHelper

internal class LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure1x1(
    private val presenter: LoginFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetSliderCaptchaImageResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getSliderCaptchaImageOnlyFailure()
        // The fragment is notified before the error code is handled, and the handler gets the same
        // fragment reference, which may be null.
        KuHelper.onApiStatusCode(pair.first,presenter.fragment())
    }
}
