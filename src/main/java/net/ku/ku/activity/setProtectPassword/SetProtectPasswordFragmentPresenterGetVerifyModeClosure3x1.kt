/*
 * Applies the verify-mode lookup result. An error code selects a fallback to captcha status 8, a
 * phone-number error, or generic handling. A successful mode is passed to the fragment together
 * with a status of 1 or 5.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class SetProtectPasswordFragmentPresenterGetVerifyModeClosure3x1(
    private val pair: androidx.core.util.Pair<ErrorResp, DataResp<Int>>,
    private val presenter: SetProtectPasswordFragmentPresenter,
    private val event: Int,
    private val sendCaptchaStatus: Int
) : () -> Unit {
    override fun invoke() {
        pair.first?.let {
            when (StatusCode.getEnum(it.error.code)) {
                // For SC5999 the button is reset with status 8, and when event is non-zero the
                // callback-return flow also starts with 8.
                StatusCode.SC5999 -> {
                    presenter.fragment()?.resetBtnSendCaptcha(8)
                    if (event != 0) presenter.fragment()?.checkProtectCodeServiceCallBackReturnCaptchaCode(8)
                }
                StatusCode.SC2010 -> presenter.fragment()?.phoneNumIsError(it.error.message)
                else -> KuHelper.onApiStatusCode(it, presenter.fragment())
            }
        }
        pair.second?.let {
            // The status is 1 unless sendCaptchaStatus is 5; for example, sendCaptchaStatus 3
            // gives 1.
            var returnCaptchaStatus = 1
            if (sendCaptchaStatus == 5) returnCaptchaStatus = 5
            presenter.fragment()?.resetBtnSendCaptcha(returnCaptchaStatus, it.data)
            if (event != 0) presenter.fragment()?.checkProtectCodeServiceCallBackReturnCaptchaCode(returnCaptchaStatus)
        }
    }
}
