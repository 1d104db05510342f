/*
 * Applies the slider-captcha check result. A non-null pair.first reports
 * checkSliderCaptchaFailure, and a non-null pair.second passes its data.message to
 * checkSliderCaptcha. The two checks are independent, so both calls may happen.
 */
package net.ku.ku.activity.memberRegister

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp

internal class MemberRegisterFragmentPresenterCheckSliderCaptchaClosure1x1(private val pair: Pair<ErrorResp, DataMessageResp>, private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        if (pair.first != null) {
            presenter.fragment()?.checkSliderCaptchaFailure()
        }
        if (pair.second != null) {
            presenter.fragment()?.checkSliderCaptcha(pair.second!!.data.message)
        }
    }
}
