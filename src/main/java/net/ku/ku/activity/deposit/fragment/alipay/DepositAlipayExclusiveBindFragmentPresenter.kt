/*
 * Runs a two-step Alipay account binding. verifyCaptcha checks the captcha through apiVerify, and
 * only when that call yields no error response does it call createMemberDWAliPayInfo with the same
 * account and captcha. That call's success reaches the fragment through
 * notifyCreateMemberDWAliPayInfoSuccess. Both requests take the account ID from KuCache. In both
 * done callbacks all result handling runs inside runOnMainThreadInLifecycle with the session read
 * before the request, and status code SC1310 is answered by show1310Msg with the server message,
 * while task failures go to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDWAliPayInfoReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositAlipayExclusiveBindFragmentPresenter(fragment: DepositAlipayExclusiveBindFragment) : FragmentPresenter<DepositAlipayExclusiveBindFragment>(fragment) {
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    /**
     * apiVerify gets the LanguageCode string resource from the application context, read once when
     * the presenter is built.
     */
    val apiVerify = BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))

    fun verifyCaptcha(alipayAcc: String, captchaCode: String) {
        val verifyCaptchaReq = VerifyCaptchaReq().apply {
            accountID = KuCache.getInstance().getAccountID()
            cellPhone = KuCache.getInstance().getCellPhone()
            verifyUsage = 12
            this.captchaCode = captchaCode
        }

        val session = wrapper.session
        // A null httpErrorResp is treated as success and leads straight to creating the binding,
        // so the second request never starts after a rejected captcha.
        apiVerify.ApiVerifyCaptcha(verifyCaptchaReq).done { httpErrorResp -> runOnMainThreadInLifecycle({
            if (httpErrorResp != null) {
                // The lambda returns true only for SC1310, after showing its message; every other
                // code returns false to onApiStatusCode.
                KuHelper.onApiStatusCode(httpErrorResp, fragment()) { httpErrorResp ->
                    when (StatusCode.getEnum(httpErrorResp.error.code)) {
                        StatusCode.SC1310 -> {
                            fragment()?.show1310Msg(httpErrorResp.error.message)
                            true
                        }
                        else -> false
                    }
                }
            } else {
                createMemberDWAliPayInfo(alipayAcc, captchaCode)
            }
        }, session) }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptcha, e, fragment()) }
    }

    fun createMemberDWAliPayInfo(alipayAcc: String, captchaCode: String) {
        val createMemberDWAliPayInfoReq = CreateMemberDWAliPayInfoReq().apply {
            accountID = KuCache.getInstance().getAccountID()
            aliPayAccountNo = alipayAcc
            this.captchaCode = captchaCode
        }

        val session = wrapper.session
        apiDeposit.ApiCreateMemberDWAliPayInfo(createMemberDWAliPayInfoReq).done { httpErrorResp -> runOnMainThreadInLifecycle({
            if (httpErrorResp != null) {
                // Same SC1310 handling as the captcha step, so both requests show that error the
                // same way.
                KuHelper.onApiStatusCode(httpErrorResp, fragment()) { httpErrorResp ->
                    when (StatusCode.getEnum(httpErrorResp.error.code)) {
                        StatusCode.SC1310 -> {
                            fragment()?.show1310Msg(httpErrorResp.error.message)
                            true
                        }
                        else -> false
                    }
                }
            } else {
                fragment()?.notifyCreateMemberDWAliPayInfoSuccess()
            }
        }, session) }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDWAliPayInfo, e, fragment()) }
    }
}
