/*
 * Acts as a no-argument callback that passes a withdraw-password verification result to the
 * presenter's fragment: a non-null error goes to KuHelper.onApiStatusCode with a status-code
 * handler, and a non-null response is reported as success.
 */
package net.ku.ku.activity.member.memberProfile

import androidx.core.util.Pair
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class ModifyPsdPresenterVerifyWithdrawPWDClosure1x1(
    private val pair: Pair<ErrorResp, VerifyWithdrawPwdResp>,
    presenter: ModifyPsdPresenter,
) : (() -> Unit) {

    private val presenter: ModifyPsdPresenter = presenter

    override fun invoke() {
        // The two halves are checked independently, so when both are set the error is handled
        // first and the success call still follows.
        pair.first?.let {
            KuHelper.onApiStatusCode(it, presenter.fragment()) { errorResp: ErrorResp? ->
                when (StatusCode.getEnum(it.error.code)) {
                    StatusCode.SC1002 -> {
                        presenter.fragment()?.verifyWithdrawPWDWronging()
                    }
                    StatusCode.SC1380 -> {
                        presenter.fragment()?.showErrorMsgBackPage(it.Error.message)
                    }
                    else -> {}
                }
                // The error is always reported as handled
                true
            }
        }
        pair.second?.let {
            presenter.fragment()?.verifyWithdrawPWDSuccess(it)
        }
    }
}
