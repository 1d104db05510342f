/*
 * Applies a verify-mode result pair to the presenter's fragment when invoked: an error picks a
 * reaction by status code, and data switches the shown mode.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class TransferVerifyFragmentPresenterGetVerifyModeClosure3x1(private val pair: Pair<ErrorResp?, DataResp<Int?>?>,
                                   private val presenter: TransferVerifyFragmentPresenter,
                                   private val event: Int) : () -> Unit {
    override fun invoke() {
        if (pair.first != null) {
            val errorResp = pair.first
            when (StatusCode.getEnum(errorResp!!.error.code)) {
                StatusCode.SC5999 -> {
                    presenter.fragment()?.connectCustomerService()
                    // A nonzero event also has the fragment check the captcha code.
                    if (event != 0) {
                        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
                    }
                }
                // Codes not matched here fall to KuHelper's general status-code handling.
                StatusCode.SC2010, StatusCode.SC2001 -> {
                    presenter.fragment()?.phoneNumIsError()
                }
                else -> KuHelper.onApiStatusCode(errorResp, presenter.fragment())
            }
        }

        // The two checks are independent, so a pair holding both an error and data runs both
        // branches in order.
        if (pair.second != null) {
            presenter.fragment()?.changeModeAndUpdateView(pair.second!!.data)
            // Only a nonzero event then reloads the app config.
            if (event != 0) {
                presenter.getCompetenceAppConfig(true)
            }
        }
    }
}
