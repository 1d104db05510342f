/*
 * Success counterpart of the image-only failure callback: it reads the data response from the
 * pair's second slot and gives its payload to the fragment, if one is attached.
 */
package net.ku.ku.activity.login

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp

internal class LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure1x2(
    private val presenter: LoginFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetSliderCaptchaImageResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getSliderCaptchaImageOnly(pair.second.data)
    }
}
