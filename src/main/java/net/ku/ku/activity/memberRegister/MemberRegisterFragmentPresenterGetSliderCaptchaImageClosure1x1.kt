/*
 * Delivers a slider captcha image result to the fragment: an error half goes through the shared
 * status-code handler, then the failure callback, and a data half passes the image and the
 * increaseCount flag on.
 */
package net.ku.ku.activity.memberRegister

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.util.KuHelper

internal class MemberRegisterFragmentPresenterGetSliderCaptchaImageClosure1x1(private val pair: Pair<ErrorResp, DataResp<GetSliderCaptchaImageResp>>
                                           ,private val presenter: MemberRegisterFragmentPresenter
                                           ,private val increaseCount: Boolean
) : () -> Unit {

    override fun invoke() {
        if (pair.first != null) {

            KuHelper.onApiStatusCode(pair.first, presenter.fragment())

            presenter.fragment()?.getSliderCaptchaImageFailure()
        }

        // This is not an else branch, so when both halves are set, both the failure and the image
        // callbacks run.
        pair.second?.let {
            presenter.fragment()?.getSliderCaptchaImage(it.data, increaseCount)
        }


    }
}
