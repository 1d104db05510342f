/*
 * Routes a verify mode result, held as a pair of error and data responses, to the fragment; either
 * half may be null, and if both are set the error branch runs first.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class MemberTransferFragmentPresenterGetVerifyModeClosure3x1(
    private val pair: Pair<ErrorResp?, DataResp<Int>?>,
    private val presenter: MemberTransferFragmentPresenterKt,
    private val event: Int): () -> Unit {
    override fun invoke() {
        pair.first?.apply {
            // Codes not matched below go to KuHelper.onApiStatusCode.
            when (StatusCode.getEnum(error.code)) {
                StatusCode.SC5999 -> {
                    presenter.fragment()?.connectCustomerService()
                    // A non-zero event also triggers the captcha code check.
                    if (event != 0)
                        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
                }
                StatusCode.SC2010, StatusCode.SC2001 -> presenter.fragment()?.phoneNumIsError()
                else -> KuHelper.onApiStatusCode(this, presenter.fragment())
            }
        }
        pair.second?.also {
            presenter.fragment()?.changeModeAndUpdateView(it.data)
            // A non-zero event then refetches the app config, passing false.
            if (event != 0)
                presenter.getCompetenceAppConfig(false)
        }
    }
}
