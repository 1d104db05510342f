/*
 * Runs the network calls of the forgotten-identifier flow for its fragment: it loads the allowed
 * verification modes, checks the phone number entered after a customer-service check, creates a
 * service-center callback and verifies a captcha. Each call reads wrapper.session before the
 * request starts. Every UI action is then passed to runOnMainThreadInLifecycle together with that
 * session. Each done handler splits a pair into an API error and a response, and either one may be
 * null. The customer-service check goes on to either the callback creation or the captcha
 * verification, depending on the string it gets back.
 */
package net.ku.ku.activity.forgetPassword

import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.VerifyCaptchaForgetPwdReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.QuestionTypeID
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

class ForgetPasswordIdFragmentPresenter(fragment: ForgetPasswordIdFragment) :
    FragmentPresenter<ForgetPasswordIdFragment>(fragment) {

    /**
     * Built with the app's language code string and used only by verifyCaptchaForgetPwd.
     */
    private val apiVerify = BasePresenter.ApiVerify(
        BaseModel(),
        AppApplication.applicationContext.getString(R.string.LanguageCode)
    )

    /**
     * Used only by getVerifyMode.
     */
    private val apiCommon = BasePresenter.ApiCommon(BaseModel())

    /**
     * Used by both the customer-service check and the callback creation. It gets the same language
     * code as apiVerify.
     */
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(
        BaseModel(),
        AppApplication.applicationContext.getString(R.string.LanguageCode)
    )

    /**忘記識別碼-開通服務-取得可使用的驗證項目*/
    fun getVerifyMode(event: Int,
                      acc: String? = null,
                      phone: String? = null) {
        // Only event 1 disables the fragment's rows before the request. The event value is also
        // passed to the SC5999 closure and to the success closure.
        if (event == 1) {
            fragment()?.setRowsEnable(false)
        }
        val req = GetVerifyModeReq()
        // The usage is always ForgetPassword. The account and phone are set only when they are
        // non-null, so a call with the default arguments leaves both fields unset.
        req.verifyUsage = VerifyUsage.ForgetPassword.value
        acc?.let { req.accountID = it }
        phone?.let { req.cellPhone = it }
        // The session is captured before the async call, so each UI action is tied to the session
        // that was current when the request started.
        val startActionSession = wrapper.session
        // The error half and the response half are checked one after the other. If both are
        // non-null, both branches run.
        apiCommon.ApiGetVerifyMode(req).done { (first, second) ->
            first?.let { error ->
                when (StatusCode.getEnum(error.error.code)) {
                    // SC5999 gets its own closure with the event and skips the generic status-code
                    // handling.
                    StatusCode.SC5999 -> run {
                        runOnMainThreadInLifecycle(
                            ForgetPasswordIdFragmentPresenterGetVerifyModeClosure3x1x1(this, event),
                            startActionSession
                        )
                    }
                    else -> {
                        // For any other code, a closure is queued first and then the error goes to
                        // the generic status-code handler.
                        runOnMainThreadInLifecycle(
                            ForgetPasswordIdFragmentPresenterGetVerifyModeClosure3x1x2(this),
                            startActionSession
                        )
                        KuHelper.onApiStatusCode(error, fragment())
                    }
                }
            }
            second?.let { resp ->
                runOnMainThreadInLifecycle(
                    ForgetPasswordIdFragmentPresenterGetVerifyModeClosure3x2x1(this, resp, event),
                    startActionSession
                )
            }
        }.fail {
            runOnMainThreadInLifecycle(
                ForgetPasswordIdFragmentPresenterGetVerifyModeClosure4x1(this),
                startActionSession
            )
            // Task failures are reported under the ApiGetVerifyMode tag after the failure closure
            // is queued.
            KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, it, fragment())
        }
    }

    /**檢查客服檢核通過後輸入的行動電話號碼，獲取留言內容*/
    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        // A loading dialog is shown before the request.
        KuDialogHelper.showLoadingDialog()
        val startActionSession = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req).done { (first, second) ->
            first?.let { error ->
                KuHelper.onApiStatusCode(error, fragment(),
                    { error ->
                        when (StatusCode.getEnum(error.Error.code)) {
                            // The listed codes return false from the callback given to
                            // onApiStatusCode.
                            StatusCode.TSC4000 -> false
                            StatusCode.SC4000 -> false
                            StatusCode.SC4001 -> false
                            StatusCode.SC4002 -> false
                            StatusCode.SC4004 -> false
                            StatusCode.SC4014 -> false
                            else -> {
                                // For any code not listed, a dialog with the server message is
                                // shown through showAndBlock and the callback returns true.
                                val message: CharSequence = error.error.message
                                KuDialogHelper.showAndBlock(DialogMessage(fragment(), message)) {
                                    SimpleMessageDialog(it).apply {
                                        // The dialog cannot be cancelled by back or by an outside
                                        // touch. Its listener calls the fragment's failure
                                        // handler.
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                        setListener { fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail() }
                                    }
                                }
                                true
                            }
                        }
                    })
            }
            second?.let { resp ->
                when (resp.data) {
                    "1" -> {
                        // Data "1" builds a callback request from the question type, the fixed
                        // value 6, the phone and the account.
                        val apiReq = CreateCallbackReq(req.questionTypeID, 6,
                            req.cellPhone, req.accountID)
                        // The fingerIDX value is read from shared preferences under the Key.GUID
                        // entry.
                        val fingerIDX = MxSharedPreferences.getSpString(
                            AppApplication.applicationContext, Key.GUID.toString()
                        )
                        apiReq.fingerIDX = fingerIDX
                        // This chains straight into the callback creation without passing through
                        // runOnMainThreadInLifecycle.
                        createMemberServiceCenterCallback(apiReq)
                    }

                    "0", "NOT=0" -> {
                        // Both "0" and "NOT=0" lead to the same fragment call.
                        runOnMainThreadInLifecycle({
                            fragment()?.disableCustomService()
                        }, startActionSession)
                    }

                    "NOT=1" -> {
                        // "NOT=1" tells the fragment that contact will be made.
                        runOnMainThreadInLifecycle({
                            fragment()?.willContactYou()
                        }, startActionSession)
                    }

                    else -> {
                        if (resp.data != "0" || resp.data != "1"){
                            runOnMainThreadInLifecycle({
                                //只有帳號與問題類別倆者都不為空時，才能走下一步
                                if(req.questionTypeID != null && req.accountID != null){
                                    // This maps the question type to a usage string.
                                    // ForgetPassword gives "1", ForgetWithdrawalPassword gives "2"
                                    // and any other type gives "3". For example,
                                    // ForgetWithdrawalPassword turns into the integer 2 in the
                                    // request.
                                    val verifyUsage= when (req.questionTypeID) {
                                        QuestionTypeID.ForgetPassword.value -> "1"
                                        QuestionTypeID.ForgetWithdrawalPassword.value -> "2"
                                        else -> "3"
                                    }
                                    // The returned data string is sent as the captcha code
                                    // together with the account, the usage number and false.
                                    var verifyReq = VerifyCaptchaForgetPwdReq(req.accountID!!,(resp.data as String),verifyUsage.toInt(), false)
                                    //檢查驗證碼狀態是否可用
                                    verifyCaptchaForgetPwd(verifyReq)
                                }
                            }, startActionSession)
                        }
                    }
                }
            }
        }.fail {
            // Task failures here are only reported, and no fragment method is called.
            KuHelper.onTaskFailure(ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode, it, fragment())
        }
    }

    /**點擊可接受的情況下建立服務中心回撥*/
    private fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        // A second loading dialog is shown, because this runs from inside the check's done
        // handler.
        KuDialogHelper.showLoadingDialog()
        val startActionSession = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req).done { (first, second) ->

            first?.let { error ->
                KuHelper.onApiStatusCode(error, fragment())
            }
            second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // On success, the response's message text is handed to the fragment.
                    fragment()?.let { fragment ->  fragment.serviceCenterCallback(resp.data.message) }
                }, startActionSession)
            }
        }.fail {
            // A task failure is reported and then the captcha button is reset. An API error only
            // goes through onApiStatusCode and does not reset the button.
            KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, it, fragment())
            runOnMainThreadInLifecycle({
                fragment()?.onFailAndResetBtnCaptcha()
            }, startActionSession)
        }
    }

    /**驗證驗證碼*/
    fun verifyCaptchaForgetPwd(req: VerifyCaptchaForgetPwdReq) {
        // The session is read before the loading dialog is shown, so both refer to the same
        // moment.
        val startActionSession = wrapper.session
        KuDialogHelper.showLoadingDialog()
        apiVerify.ApiVerifyCaptchaForgetPwd(req).done { (first, second) ->
            first?.let { error ->
                runOnMainThreadInLifecycle(
                    ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure1x1x1(this),
                    startActionSession
                )
                // The error closure is queued before the generic status-code handling runs.
                KuHelper.onApiStatusCode(error, fragment())
            }
            second?.let {
                // The success closure receives the original request.
                runOnMainThreadInLifecycle(
                    ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure1x2x1(this, req),
                    startActionSession
                )
            }
        }.fail {
            // On task failure, the failure closure is queued and the error is then reported under
            // the ApiVerifyCaptchaForgetPwd tag.
            runOnMainThreadInLifecycle(
                ForgetPasswordIdFragmentPresenterVerifyCaptchaForgetPwdClosure2x1(this),
                startActionSession
            )
            KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptchaForgetPwd, it, fragment())
        }
    }
}
