/*
 * Sends the forget-password screen's server requests and passes the results back to the fragment.
 * Each public method builds or receives a request, sends it through one of three API helpers, and
 * handles the outcome in done and fail callbacks. In done, a non-null first element carries an
 * error code and a non-null second element carries a success payload. UI work is posted through
 * runOnMainThreadInLifecycle with the session read before the request.
 * checkDisposableServiceCallBackReturnCaptchaCode chains into createMemberServiceCenterCallback or
 * verifyCaptchaForgetPwd, depending on the data string it gets back.
 */
package net.ku.ku.activity.forgetPassword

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

class ForgetPasswordFragmentPresenter(fragment: ForgetPasswordFragment) : FragmentPresenter<ForgetPasswordFragment>(fragment) {
    /**
     * Each helper gets its own BaseModel. The verify and member-info helpers also take the
     * LanguageCode string resource read at construction.
     */
    private val apiVerify = BasePresenter.ApiVerify(BaseModel(), AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiCommon = BasePresenter.ApiCommon(BaseModel())
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(BaseModel(), AppApplication.applicationContext.getString(R.string.LanguageCode))

    /**
     * Only event 1 disables the fragment's rows before the request. The event value is then handed
     * to the result closures.
     */
    fun getVerifyMode(event: Int, acc: String? = null, phone: String? = null) {
        if (event == 1) {
            fragment()?.setRowsEnable(false)
        }
        val req = GetVerifyModeReq()
        req.verifyUsage = VerifyUsage.ForgetPassword.value
        // A null account or phone leaves that request field unset rather than clearing it.
        if (acc != null) req.accountID = acc
        if (phone != null) req.cellPhone = phone

        // The session is read before the asynchronous call, so every callback is tied to the
        // session that was current when the request was made.
        val session = wrapper.session
        apiCommon.ApiGetVerifyMode(req)
                .done {
                    it.first?.let {
                        // Code SC5999 goes to its own closure on the main thread. Any other error
                        // code goes to KuHelper.onApiStatusCode.
                        if (StatusCode.getEnum(it.error.code) == StatusCode.SC5999) {
                            runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterGetVerifyModeClosure3x1x1(this, event), session)
                        } else {
                            KuHelper.onApiStatusCode(it, fragment())
                        }
                    }

                    it.second?.let {
                        runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterGetVerifyModeClosure3x2x1(this, it, event), session)

                    }
                }
                .fail {
                    // On failure the closure is posted first, and then the failure is reported
                    // under ApiGetVerifyMode.
                    runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterGetVerifyModeClosure4x1(this), session)
                    KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, it, fragment())
                }
    }

    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        // The loading dialog opens here, and every path below hands control to another handler or
        // method.
        KuDialogHelper.showLoadingDialog()

        val session = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
            .done {
                it.first?.let {
                    KuHelper.onApiStatusCode(it, fragment(), {
                        when (StatusCode.getEnum(it.error.code)) {
                            // For these six codes the lambda returns false and shows nothing. Any
                            // other code shows a blocking message dialog that cannot be dismissed
                            // by cancel or outside touch, then returns true.
                            StatusCode.TSC4000, StatusCode.SC4000,
                            StatusCode.SC4001, StatusCode.SC4002,
                            StatusCode.SC4004, StatusCode.SC4014 -> {
                                false
                            }
                            else -> {
                                KuDialogHelper.showAndBlock( DialogMessage(fragment(), it.error.message)) {
                                    SimpleMessageDialog(it).apply {
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                        setListener {
                                            // Closing the dialog tells the fragment that the check
                                            // failed.
                                            fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
                                        }
                                    }
                                }
                                true
                            }
                        }
                    })
                }

                // The data string picks the next step. "1" creates a callback, "0" or "NOT=0"
                // disables customer service, and "NOT=1" shows the will-contact message. Each of
                // these cases ends with return@let, so only unmatched values reach the block
                // below.
                it.second?.let { resp ->
                    when (resp.data) {
                        "1" -> {
                            // The new request reuses the original request's question type, phone
                            // and account, and takes the GUID stored in shared preferences as
                            // fingerIDX.
                            val createCallbackReq = CreateCallbackReq(req.questionTypeID, 6, req.cellPhone, req.accountID).apply {
                                fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                            }
                            createMemberServiceCenterCallback(createCallbackReq)
                            return@let
                        }
                        "0","NOT=0" -> {
                            runOnMainThreadInLifecycle({
                                fragment()?.disableCustomService()
                            }, session)
                            return@let
                        }
                        "NOT=1" -> {
                            runOnMainThreadInLifecycle({
                                fragment()?.willContactYou()
                            }, session)
                            return@let
                        }
                    }

                    if (resp.data != "0" || resp.data != "1") {
                        runOnMainThreadInLifecycle({
                            // A null questionTypeID or accountID skips verification silently.
                            req.questionTypeID?.let {
                                // Maps the question type to a numeric id. For example,
                                // ForgetWithdrawalPassword gives "2" and then 2, while any
                                // unlisted type gives 3.
                                var questionID = when (it) {
                                    QuestionTypeID.ForgetPassword.value -> "1"
                                    QuestionTypeID.ForgetWithdrawalPassword.value -> "2"
                                    else -> "3"
                                }

                                req.accountID?.let {
                                    // The returned data string is passed as the second argument of
                                    // the verify request, with false as the last.
                                    val verifyReq = VerifyCaptchaForgetPwdReq(it, resp.data, questionID.toInt(), false)
                                    verifyCaptchaForgetPwd(verifyReq)
                                }
                            }
                        }, session)
                    }

                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode, it, fragment())
            }
    }

    /**
     * Only called for the "1" result above. It shows its own loading dialog, and on success it
     * passes the returned message to the fragment.
     */
    private fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()

        val session = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req)
            .done {
                it.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }

                it.second?.let {
                    runOnMainThreadInLifecycle({
                        fragment()?.serviceCenterCallback(it.data.message)
                    }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, it, fragment())

                // On failure the fragment resets its captcha button, in addition to the standard
                // failure report.
                runOnMainThreadInLifecycle({
                    fragment()?.onFailAndResetBtnCaptcha()
                }, session)
            }
    }

    /**
     * Called both directly and from the captcha-check flow. The session is read before the loading
     * dialog is shown.
     */
    fun verifyCaptchaForgetPwd(req: VerifyCaptchaForgetPwdReq) {
        val session = wrapper.session
        KuDialogHelper.showLoadingDialog()
        apiVerify.ApiVerifyCaptchaForgetPwd(req)
                .done {
                    it.first?.let {
                        // The closure is posted before the status code is handled, and both come
                        // from the same error branch.
                        runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure1x1x1(this), session)
                        KuHelper.onApiStatusCode(it, fragment())
                    }

                    it.second?.let {
                        // The original request is handed to the success closure along with this
                        // presenter.
                        runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure1x2x1(this, req), session)
                    }
                }
                .fail {
                    runOnMainThreadInLifecycle(ForgetPasswordFragmentPresenterVerifyCaptchaForgetPwdClosure2x1(this), session)
                    KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptchaForgetPwd, it, fragment())
                }
    }

}
