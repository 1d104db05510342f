/*
 * Applies a verify-mode result pair. An error in first is handled by its status code, and data in
 * second switches the fragment's verification mode. When event is nonzero, a 5999 error also calls
 * checkDisposableServiceCallBackReturnCaptchaCode, and a result with data also requests a captcha.
 * The two halves are checked separately, so a pair that carries both runs both.
 */
package net.ku.ku.activity.registeredAdditionally

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

class AdditionalPhoneVerificationFragmentPresenterGetVerifyModeClosure3x1(private val pair: Pair<ErrorResp?, DataResp<Int>?>,
                              private val presenter: AdditionalPhoneVerificationFragmentPresenter,
                              private val event: Int): () -> Unit {
    override fun invoke() {
        pair.first?.let {
            when (StatusCode.getEnum(it.error.code)) {
                StatusCode.SC5999 -> {
                    presenter.fragment()?.connectCustomerService()

                    if (event != 0) {
                        // 重新取得 callback 資訊
                        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
                    }
                }
                StatusCode.SC2001 -> {//手機格式錯誤
                    presenter.fragment()?.phoneNumIsError(it.error.message)
                }
                else -> KuHelper.onApiStatusCode(it, presenter.fragment())
            }
        }
        pair.second?.let {
            presenter.fragment()?.changeModeAndUpdateView(it.data)

            // With event 0 the mode and view are updated, but no captcha is requested.
            if (event != 0) {
                presenter.fragment()?.getCaptcha()
            }
        }
    }
}
