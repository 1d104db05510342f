/*
 * Runs the phone-verification step of additional member registration. Each public method builds or
 * takes a request and sends it through one of three API helpers that share one BaseModel, then
 * routes the outcome back to the fragment. Every method reads wrapper.session before sending and
 * passes that session, together with a closure object, to runOnMainThreadInLifecycle. Error
 * responses go through KuHelper.onApiStatusCode, whose handler lambda returns true or false
 * depending on the status code. Transport failures mostly go to KuHelper.onTaskFailure. When the
 * service answers "1", checkDisposableServiceCallBackReturnCaptchaCode chains into the private
 * createMemberServiceCenterCallback.
 */
package net.ku.ku.activity.registeredAdditionally

import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.UpdateMemberInfoCellPhoneVerifiedReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

/**
 * Tied to one AdditionalPhoneVerificationFragment through FragmentPresenter, which supplies the
 * fragment() and wrapper members used by every method.
 */
class AdditionalPhoneVerificationFragmentPresenter(fragment: AdditionalPhoneVerificationFragment) :
    FragmentPresenter<AdditionalPhoneVerificationFragment>(fragment) {
    /**
     * This single BaseModel instance is shared by all three API helpers below.
     */
    private val baseModel = BaseModel()
    /**
     * The verify and member-info helpers get the language code read from app resources at
     * construction time, while apiCommon gets only the model.
     */
    private val apiVerify: BasePresenter.ApiVerify = BasePresenter.ApiVerify(
        baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiMemberInfo: BasePresenter.ApiMemberInfo =
        BasePresenter.ApiMemberInfo(
            baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode) )

    private val apiCommon: BasePresenter.ApiCommon = BasePresenter.ApiCommon(baseModel)


    /**
     * The event argument is not read here; it is forwarded unchanged into the result closure. The
     * usage is always ChangePhoneNumber. The account and phone are set only when they are non-null
     * and otherwise keep the GetVerifyModeReq defaults. For example, getVerifyMode(1, phone = "x")
     * sets cellPhone but leaves accountID untouched.
     */
    fun getVerifyMode(event:Int, acc:String? = null, phone:String? = null) {
        val getVerifyModeReq = GetVerifyModeReq().apply {
            verifyUsage = VerifyUsage.ChangePhoneNumber.value
            if(acc != null) {
                accountID = acc
            }
            if(phone != null) {
                cellPhone = phone
            }
        }
        // The session is captured before the request is sent and travels with the closure, so the
        // main-thread work is scheduled against the session that was current when the request was
        // sent.
        val session = wrapper.session
        apiCommon.ApiGetVerifyMode(getVerifyModeReq).done { result->
            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetVerifyModeClosure3x1(result, this, event), session)
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, e, fragment()) }
    }

    fun checkCellPhoneIsExist(req: CheckCellPhoneIsExistReq?) {
        val session = wrapper.session
        // A null ErrorResp in the done callback counts as success and leads to the closure in the
        // else branch.
        apiVerify.ApiCheckCellPhoneIsExist(req).done { errorResp: ErrorResp? ->
            if (errorResp != null) {
                KuHelper.onApiStatusCode(errorResp, fragment()) { eresp: ErrorResp ->
                    when (StatusCode.getEnum(eresp.error.code)) {
                        // SC1309 schedules a closure and then leaves the when, reaching the final
                        // return false. SC1319 returns true. SC5999 shows a blocking dialog with
                        // the server message and returns false, and any other code also returns
                        // false.
                        StatusCode.SC1309 -> {
                            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x1x1(this), session)
                        }
                        StatusCode.SC1319 -> {
                            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x1x2(this, errorResp), session)
                            return@onApiStatusCode true
                        }
                        StatusCode.SC5999 -> {
                            KuDialogHelper.showAndBlock(DialogMessage( fragment(), errorResp.error.message))
                            return@onApiStatusCode false
                        }
                        else -> {
                            return@onApiStatusCode false
                        }
                    }
                    return@onApiStatusCode false
                }
            } else {
                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x2(this), session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiCheckCellPhoneIsExist, e, fragment()) }
    }

    fun verifyCaptcha(req: VerifyCaptchaReq) {
        val session = wrapper.session
        // On success, the original req is handed to its closure.
        apiVerify.ApiVerifyCaptcha(req).done { errorResp: ErrorResp? ->
            if (errorResp != null) {
                KuHelper.onApiStatusCode(errorResp, fragment()) { erresp: ErrorResp ->
                    when (StatusCode.getEnum(erresp.error.code)) {
                        // Only SC1310 schedules the error-specific closure and returns true. Every
                        // other code falls through to the generic closure below and returns false.
                        StatusCode.SC1310 -> {
                            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x1x1(this, errorResp), session)
                            return@onApiStatusCode true
                        }
                        else -> {}
                    }
                    runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x1x2(this), session)
                    return@onApiStatusCode false
                }
            } else {
                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x2(this, req), session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptcha, e, fragment()) }
    }

    fun updateMemberInfoCellPhoneVerified(req: UpdateMemberInfoCellPhoneVerifiedReq) {
        val session = wrapper.session
        // The response is destructured through the androidx component1/component2 imports. The
        // first element is handled as an error by onApiStatusCode with no custom handler, and the
        // second triggers the success closure.
        apiMemberInfo.ApiUpdateMemberInfoCellPhoneVerified(req).done { (first, second) ->
            if (first != null) {
                KuHelper.onApiStatusCode(first, fragment())
            }
            // This check is separate from the first one, so if both elements are non-null, the
            // error handling and the success closure both run.
            if (second != null) {
                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterUpdateMemberInfoCellPhoneVerifiedClosure1x1(this), session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberInfoCellPhoneVerified, e, fragment()) }
    }

    fun getRegisterMemberAdditionallyStatus() {
        val session = wrapper.session
        // The first element is an error response and the second is the status data. The two are
        // checked separately, just as in updateMemberInfoCellPhoneVerified.
        apiMemberInfo.ApiGetRegisterMemberAdditionallyStatus().done { pair ->
            if (pair.first != null) {
                KuHelper.onApiStatusCode(pair.first, fragment()) { erresp: ErrorResp ->
                    when (StatusCode.getEnum(erresp.error.code)) {
                        StatusCode.TSC6002 -> {
                            // Query the status again and log the failed response
                            getRegisterMemberAdditionallyStatus()
                            // The log wraps the same first element in ApiResponseException. That
                            // element is non-null here because this handler is only entered after
                            // the null check above. The repeat request is issued before this log
                            // is written.
                            Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(),
                                ApiResponseException("ApiError", pair.first!!))
                        }
                        else -> {
                            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure1x1x1(this, erresp), session)
                        }
                    }
                    // The handler returns true for every status code, including TSC6002.
                    return@onApiStatusCode true
                }
            }
            if (pair.second != null) {
                // The whole pair is passed to the closure, not only its data.
                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure1x2(pair, this), session)
            }
        }.fail { e ->
            Report.addApiFailureLog(ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName(), e)
            // Unlike most methods here, a transport failure is logged and then gets its own
            // closure instead of going to KuHelper.onTaskFailure.
            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure2x1(this), session)
        }
    }

    fun getLoggedInInfo(){
        val session = wrapper.session
        // The error element of the response is ignored. The cache is updated only when resp is
        // non-null.
        apiMemberInfo.ApiGetLoggedinInfo().done {
            (_, resp) ->
            if (resp != null) {
                KuCache.getInstance().updateLoggedInInfo(resp.data)
            }
            // This runs after every successful call, whether or not resp carried data.
            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetLoggedInInfoClosure1x2(this), session)
        }.fail {
            e ->
            Report.addApiFailureLog(ApiFailure.ApiGetLoggedinInfo.getName(), e)
            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterGetLoggedInInfoClosure2x1(this), session)
        }
    }

    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        // The loading dialog is shown before the request is sent. The dialog helper is not
        // otherwise touched in this method.
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
            .done {
                    (errorResp, dataResp) ->
                errorResp?.let {
                    error ->
                    KuHelper.onApiStatusCode(error, fragment()){
                        resp ->
                        when (StatusCode.getEnum(resp.Error.code)) {
                            // These six codes return false without showing a dialog here. Any
                            // other code shows a blocking dialog with the server message and a
                            // closure, then returns true.
                            StatusCode.TSC4000,
                            StatusCode.SC4000,
                            StatusCode.SC4001,
                            StatusCode.SC4002,
                            StatusCode.SC4004,
                            StatusCode.SC4014-> {
                                return@onApiStatusCode false
                            }
                            else -> {
                                KuDialogHelper.showAndBlock(DialogMessage(fragment(), resp.error.message), AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(this))
                                return@onApiStatusCode true
                            }
                        }
                    }
                }
                // The string in data.data picks the path. "1" starts the callback request, "0" and
                // "NOT=0" share one closure, "NOT=1" uses another, and any other value passes the
                // whole data object to a third closure.
                dataResp?.let{
                    data ->
                    when(data.data) {
                        "1" -> {
                            // The callback request reuses questionTypeID, cellPhone and accountID
                            // from the incoming req.
                            val createCallbackReq = CreateCallbackReq(req.questionTypeID,6, req.cellPhone, req.accountID)
                            // fingerIDX comes from the GUID value kept in shared preferences under
                            // Key.GUID.
                            createCallbackReq.fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                            // This chained request runs with its own loading dialog and its own
                            // captured session.
                            createMemberServiceCenterCallback(createCallbackReq)
                        }
                        "0", "NOT=0"-> runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(this), session)

                        "NOT=1"-> runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this), session)

                        else -> {
                            if(data.data != "0" || data.data != "1") {
                                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(this, data), session)
                            }
                        }
                    }
                }
            }.fail {
                    e -> KuHelper.onTaskFailure(ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode, e, fragment())
            }
    }

    /**
     * This method is called only from the "1" branch of
     * checkDisposableServiceCallBackReturnCaptchaCode. An error response goes to onApiStatusCode
     * with no custom handler, and the data response is passed to the success closure.
     */
    private fun createMemberServiceCenterCallback(createCallbackReq: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(createCallbackReq).done {
                (errorResp, dataResp) ->
            errorResp?.let { error ->
                KuHelper.onApiStatusCode(error, fragment())
            }
            dataResp?.let {
                data->
                runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(this, data), session)
            }
        }.fail {
                // A failure is both reported through onTaskFailure and answered with a closure, so
                // the fragment is also scheduled for work when the request fails.
                e->KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, e, fragment())
            runOnMainThreadInLifecycle(AdditionalPhoneVerificationFragmentPresenterCreateMemberServiceCenterCallbackClosure2x1(this), session)
        }
    }

}
