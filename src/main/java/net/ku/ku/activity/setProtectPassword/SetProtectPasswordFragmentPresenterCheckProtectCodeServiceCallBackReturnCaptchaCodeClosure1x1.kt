/*
 * Handles the result pair of the callback-return captcha request. An error half is reported and
 * the send-captcha button reset. A data half is routed by its string value. The two halves are
 * checked independently, so if both were non-null both blocks would run, error first.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.AppApplication
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key
import net.ku.ku.value.QuestionTypeID

internal class SetProtectPasswordFragmentPresenterCheckProtectCodeServiceCallBackReturnCaptchaCodeClosure1x1(
    private val pair: androidx.core.util.Pair<ErrorResp, DataResp<String>>,
    private val presenter: SetProtectPasswordFragmentPresenter,
    private val from: Int,
    private val phone: String,
    private val account: String
) : () -> Unit {
    override fun invoke() {
        pair.first?.let {
            // The loading dialog is dismissed before KuHelper handles the status code.
            KuDialogHelper.dismissLoadingDialog()
            KuHelper.onApiStatusCode(it, presenter.fragment())
            presenter.fragment()?.resetBtnSendCaptcha()
        }
        pair.second?.let {
            // Values are matched as exact strings: "NOT=0" calls willContactYou with the extra
            // true flag, and "NOT=1" calls it without. "1" starts a follow-up request. Any other
            // value is passed on as a verified captcha.
            when (it.data) {
                "NOT=0" -> presenter.fragment()?.willContactYou(from, true)
                "NOT=1" -> presenter.fragment()?.willContactYou(from)
                "1" -> {
                    // Only from values 5 and 8 create a service-center callback directly; for
                    // example, from = 3 asks the presenter to run the cell-phone over-limit check
                    // instead.
                    if (from == 5 || from == 8) {
                        val req = CreateCallbackReq(QuestionTypeID.SetProtectSec.value, 6, phone, account)
                        // fingerIDX is read from shared preferences under Key.GUID and must be set
                        // before the request is handed over.
                        req.fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                        presenter.createMemberServiceCenterCallback(req)
                    } else {
                        presenter.checkProtectCodeCellPhoneOverLimit(account, phone, from)
                    }
                }
                else -> presenter.fragment()?.successVerifyCaptcha(it.data)
            }
        }
    }
}
