/*
 * Handles the result pair of the service-callback captcha request. It first closes the slider
 * captcha dialog. An error in pair.first then goes through KuHelper.onApiStatusCode, and a value
 * in pair.second picks the next step. A "1" result either starts the presenter's
 * verified-or-over-limit phone check, when sendSMS is true, or asks the presenter to create a
 * customer-service callback for the phone. The two halves are checked independently, so a pair
 * that carries both runs both branches.
 */
package net.ku.ku.activity.memberRegister

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

internal class MemberRegisterFragmentPresenterCheckServiceCallBackReturnCaptchaCodeClosure1x1(
    private val presenter: MemberRegisterFragmentPresenter,
    private val pair: Pair<ErrorResp, DataResp<String>>,
    private val runDone: (() -> Unit)?,
    private val sendSMS: Boolean,
    private val phone: String,
    private val idyKey1: String
) : () -> Unit {

    override fun invoke() {
        // The dialog is dismissed before either branch, so it closes whatever the result.
        presenter.fragment()?.dismissSliderCaptchaDialog()

        // 回傳 API 錯誤
        pair.first?.let {
            // The lambda returns false for every code. SC1361 marks the phone as registered and
            // sends the user back to login with the error message. SC1002 only marks it as
            // registered, and other codes add nothing here.
            KuHelper.onApiStatusCode(it, presenter.fragment()) { resp ->
                when (StatusCode.getEnum(resp.error.code)) {
                    StatusCode.SC1361 -> {
                        presenter.fragment()?.phoneIsRegistered()
                        presenter.fragment()?.onBackLoginActivity(resp.Error.message)
                    }
                    StatusCode.SC1002 -> {
                        presenter.fragment()?.phoneIsRegistered()
                    }
                    else -> {
                    }
                }
                false
            }
        }

        // 回傳正常的值
        pair.second?.let { resp ->
            runDone?.invoke()

            /* data
            NOT=0: 客服中心忙碌不接受回撥
            NOT=1: 會有專人與您聯絡
            */
            when (resp.data) {
                "0", "NOT=0" -> {
                    // "0" is handled the same as "NOT=0", so both disable the custom service
                    // option.
                    presenter.fragment()?.disableCustomService()
                }
                "1" -> {
                    // sendSMS decides between checking the phone against the SMS verification
                    // limits and requesting a service-center callback instead.
                    if (sendSMS) {
                        val req = CheckCellPhoneIsVerifiedOrOverLimitReq()
                        req.setCellPhone(phone)
                        req.setVerifyUsage(VerifyUsage.RegisterPhoneNumber.value)
                        req.setIdyKey(idyKey1)
                        presenter.checkCellPhoneIsVerifiedOrOverLimit(req)
                    } else {
                        val request = CreateCallbackReq(QuestionTypeID.MemberRegister.value, 6, phone)
                        // fingerIDX is read from shared preferences under the Key.GUID key.
                        request.fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                        presenter.createMemberServiceCenterCallback(request)
                    }
                }
                "NOT=1" -> {
                    presenter.fragment()?.willContactYou()
                }
                else -> {
                    // Any data string not matched above reruns verifyCaptchaRegister with true.
                    presenter.fragment()?.verifyCaptchaRegister(true)
                }
            }
        }
    }
}
