/*
 * Applies a verify-mode result pair whose first half holds an error response and whose second
 * holds data; each non-null half is handled on its own, so both run if both are set, and a
 * non-zero event adds a follow-up step.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class AddCreditCardFragmentPresenterGetVerifyModeClosure1x1(
        private val pair: Pair<ErrorResp, DataResp<Int>>,
        private val presenter: AddCreditCardFragmentPresenter,
        private val event: Int
) : () -> Unit {

    override fun invoke() {
        pair.first?.let { errorResp ->
            when (StatusCode.getEnum(errorResp.error.code)) {
                // SC5999 sends the user to customer service, and with a non-zero event also starts
                // the captcha-code callback check.
                StatusCode.SC5999 -> {
                    presenter.fragment()?.connectCustomerService()
                    if (event != 0) {
                        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCode()
                    }
                }
                // SC2001 and SC2010 both call phoneNumIsError; any other code goes to
                // KuHelper.onApiStatusCode.
                StatusCode.SC2001, StatusCode.SC2010 -> presenter.fragment()?.phoneNumIsError()
                else -> KuHelper.onApiStatusCode(errorResp, presenter.fragment())
            }
        }
        // The int data is the mode the fragment switches to; for example event 1 switches the mode
        // and then sends the captcha, while event 0 only switches it.
        pair.second?.let { dataResp ->
            presenter.fragment()?.changeModeAndUpdateView(dataResp.data)
            if (event != 0) {
                presenter.fragment()?.sendCaptcha()
            }
        }
    }
}
