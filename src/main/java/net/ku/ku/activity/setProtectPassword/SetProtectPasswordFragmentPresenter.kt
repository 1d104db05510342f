/*
 * Drives the protect-password screen's server calls: getting the verify mode, checking the phone
 * limit, verifying the captcha, creating a service-center callback, signing the member in and
 * setting the protect code. Each method builds a request, sends it through one of the Api
 * wrappers, and hands the result back by posting a closure through runOnMainThreadInLifecycle,
 * bound to the session read before the call. Failures go to KuHelper.onTaskFailure with an
 * ApiFailure tag, and some methods also post their own failure closure. Pair results carry an
 * error status in first and a success payload in second, and each side is handled on its own.
 */
package net.ku.ku.activity.setProtectPassword

import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckProtectCodeCellPhoneOverLimitReq
import net.ku.ku.data.api.request.CheckProtectCodeServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.request.SetProtectCodeReq
import net.ku.ku.data.api.request.VerifyCaptchaProtectCodeReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

class SetProtectPasswordFragmentPresenter(fragment: SetProtectPasswordFragment) : FragmentPresenter<SetProtectPasswordFragment>(fragment) {

    /**
     * Shared by all four Api wrappers below; only apiAuthorize is also given baseModel4TP.
     */
    val baseModel = BaseModel()
    /**
     * Built on the MxOkHttp.getClientByLong client and passed only to ApiAuthorize, so of these
     * calls only sign-in can reach it.
     */
    val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())
    // Api
    private val apiMemberInfo: BasePresenter.ApiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiVerify = BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiAuthorize = BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)
    private val apiCommon = BasePresenter.ApiCommon(baseModel)

    /**
     * sendCaptchaStatus defaults to 1 and is passed through with event to the result closure; this
     * method does not read either one.
     */
    fun getVerifyMode(event: Int, sendCaptchaStatus: Int = 1, acc: String? = null, phone: String? = null) {
        KuDialogHelper.showLoadingDialog()
        val req = GetVerifyModeReq()
        // The usage is fixed to SetProtectPasswordSendCaptcha, whatever event the caller passes.
        req.verifyUsage = VerifyUsage.SetProtectPasswordSendCaptcha.getValue()
        // A null acc or phone leaves that request field at whatever GetVerifyModeReq sets by
        // default.
        if (acc != null)
            req.accountID = acc
        if (phone != null)
            req.cellPhone = phone

        // Read before the async call so the result closure is posted against the session that was
        // current when the request started.
        val session = wrapper.session
        apiCommon.ApiGetVerifyMode(req)
            .done {
                // The loading dialog from the start of this method is closed here, before the
                // result closure is queued.
                KuDialogHelper.dismissLoadingDialog()
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterGetVerifyModeClosure3x1(it, this, event, sendCaptchaStatus), session)
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, it, fragment())
            }
    }

    fun checkProtectCodeServiceCallBackReturnCaptchaCode(account: String, phone: String, from: Int, isLastCall: Int) {
        val session = wrapper.session
        // isLastCall becomes a flag: 2 gives false, 3 or more gives true.
        val req = CheckProtectCodeServiceCallBackReturnCaptchaCodeReq(account, phone, isLastCall >= 3)
        apiMemberInfo.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode(req)
            .done {
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCheckProtectCodeServiceCallBackReturnCaptchaCodeClosure1x1(it, this, from, phone, account), session)
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode, it, fragment())
                // Reported through onTaskFailure first; the closure then gives the fragment its
                // own chance to react on the main thread.
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCheckProtectCodeServiceCallBackReturnCaptchaCodeClosure2x1(this), session)
            }
    }

    internal fun checkProtectCodeCellPhoneOverLimit(account: String, phone: String, from: Int) {
        val session = wrapper.session
        val req = CheckProtectCodeCellPhoneOverLimitReq(account, phone)
        apiVerify.ApiCheckProtectCodeCellPhoneOverLimit(req)
            .done {
                // first holds an error status: the loading dialog is closed, the status goes to
                // onApiStatusCode, and the send-captcha button is reset so the user can try again.
                it.first?.let {
                    KuDialogHelper.dismissLoadingDialog()
                    KuHelper.onApiStatusCode(it, fragment())
                    runOnMainThreadInLifecycle(dialog@ {
                        fragment()?.resetBtnSendCaptcha()
                    }, session)
                }

                // second is the success side; it is checked separately, so if both halves were
                // set, both branches would run.
                it.second?.let {
                    runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCheckProtectCodeCellPhoneOverLimitClosure1x2x1(this, it, from), session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckProtectCodeCellPhoneOverLimit, it, fragment())
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCheckProtectCodeCellPhoneOverLimitClosure2x1(this), session)
            }
    }

    /**
     * Shows the loading dialog; this method never dismisses it itself, so that is left to the
     * posted closures or the failure handler.
     */
    fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req)
            .done {
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCreateMemberServiceCenterCallbackClosure1x1(it, this), session)
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, it, fragment())
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterCreateMemberServiceCenterCallbackClosure2x1(this), session)
            }
    }

    fun verifyCaptchaProtectCode(account: String, phone: String, captcha: String) {
        val req = VerifyCaptchaProtectCodeReq(account, phone, captcha)
        val session = wrapper.session
        apiVerify.ApiVerifyCaptchaProtectCode(req)
            .done {
                // The entered captcha goes to the closure along with the result.
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterVerifyCaptchaProtectCodeClosure1x1(it, this, captcha), session)
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptchaProtectCode, it, fragment())
                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterVerifyCaptchaProtectCodeClosure2x1(this), session)
            }
    }

    /**
     * sec and protectSec are passed into the request unchanged; the device GUID is read from
     * shared preferences, not taken from the caller.
     */
    fun memberSignIn(userAccount: String, sec: String, maskPhone: String, protectSec: String, captcha: String, noMaskPhone: String, idKey: String) {
        val req = MemberSignInReq(userAccount, sec, maskPhone, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()), protectSec, captcha, noMaskPhone, idKey)
        val session = wrapper.session
        apiAuthorize.ApiMemberSignIn(req)
            .done {
                it.first?.let {
                    // The lambda returns true for the three codes it handles by posting a closure,
                    // SC1002, SC1370 and SC1371, and false for any other code.
                    KuHelper.onApiStatusCode(it, fragment()) { res ->
                        when (StatusCode.getEnum(res.error.code)) {
                            StatusCode.SC1002 -> {
                                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterMemberSignInClosure1x1x1x1(this, res), session)
                                true
                            }

                            // SC1370 and SC1371 share one closure; SC1002 has its own.
                            StatusCode.SC1370, StatusCode.SC1371 -> {
                                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterMemberSignInClosure1x1x1x2(this, res), session)
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }

                it.second?.let {
                    // Locale.ENGLISH keeps the case mapping the same on any device locale, e.g.
                    // "User01" becomes "user01".
                    val oldAccount = req.accountID.lowercase(Locale.ENGLISH)
                    val acc = it.data.accountID.lowercase(Locale.ENGLISH)
                    // The account the user typed is kept as LoginAccount, while the account the
                    // server returned is cached under AccountIDKey; they can differ beyond case.
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.LoginAccount.toString(), oldAccount)
                    KuCache.getInstance().tag().put(R.string.AccountIDKey, acc)


                    val pwd = req.accountPWD

                    //【帳號鎖】登入成功後儲存帳號鎖設定
                    val helper = AutoLoginLockHelper(AppApplication.applicationContext)
                    // The lock profile is keyed by the server's lowercased account and saved only
                    // the first time, so a later sign-in does not overwrite the stored profile or
                    // login info.
                    if (!helper.haveLockProfileByAcc(acc)) {
                        //帳號鎖還沒有存
                        helper.saveLockProfile(acc, KeyStoreHelper.toSha1(acc))
                        helper.updateLoinInfo(AppApplication.applicationContext, acc, pwd)
                        Constant.LOGGER.info("saveLockProfile")
                    }

                    // The chained runOnMainThreadAlways block is separate from the lifecycle-bound
                    // closure and clears the quick-login counters only when the attached context
                    // is a LoginActivity.
                    runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterMemberSignInClosure1x2x2(this), session)
                        .runOnMainThreadAlways({
                            // 重設快速登入的錯誤次數與倒數
                            getAttachContext<LoginActivity?>()?.let {
                                // The preferences file is chosen by the account ID from KuCache,
                                // lowercased, so the keys removed are that account's own countdown
                                // and error-time entries.
                                MxSharedPreferences
                                    .wrapper(it, KuCache.getInstance().getAccountID().lowercase()).sharedPreferences.edit().remove("PATTERNLOCKCHECKCOUNTDOWN").remove("SIMPLELOCKCHECKCOUNTDOWN")
                                    .remove(Key.QuickLogin_PatternLock_ErrorTime.toString())
                                    .remove(Key.QuickLogin_SimpleLock_ErrorTime.toString())
                                    .apply()
                            }
                        })
                }
            }
            .fail { KuHelper.onTaskFailure(ApiFailure.ApiMemberSignIn, it, fragment()) }
    }

    /**
     * No loading dialog is shown here; setPpsdOnly is only passed to the success closure.
     */
    fun setProtectCode(account: String, phone: String, protectSec: String, captcha: String, setPpsdOnly: Boolean) {
        val req = SetProtectCodeReq(account, protectSec, phone, captcha)
        val session = wrapper.session
        apiMemberInfo.ApiSetProtectCode(req)
            .done { pair ->
                pair.first?.let {
                    // Same status split as sign-in: SC1002 and SC1370/SC1371 post their own
                    // closures and return true; any other code returns false.
                    KuHelper.onApiStatusCode(it, this.fragment()) {
                        when (StatusCode.getEnum(it.error.code)) {
                            StatusCode.SC1002 -> {
                                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterSetProtectCodeClosure1x1x1x1(this, it), session)
                                true
                            }

                            StatusCode.SC1370, StatusCode.SC1371 -> {
                                runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterSetProtectCodeClosure1x1x1x2(this, it), session)
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }

                // The success closure receives only setPpsdOnly and the presenter, not the
                // response payload.
                pair.second?.let {
                    runOnMainThreadInLifecycle(SetProtectPasswordFragmentPresenterSetProtectCodeClosure1x2x1(setPpsdOnly, this), session)
                }
            }
            .fail { KuHelper.onTaskFailure(ApiFailure.ApiSetProtectCode, it, fragment()) }
    }
}
