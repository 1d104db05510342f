/*
 * Drives the member-transfer verification screen: each public method starts one API call and hands
 * the outcome to the fragment, mostly by posting a named closure through
 * runOnMainThreadInLifecycle. Most calls return a pair whose error part and data part are checked
 * independently, so if both are present both branches run. The API wrappers share one BaseModel,
 * and the authorize wrapper also gets a second model built on MxOkHttp's long client. Results
 * reused elsewhere are written into the KuCache singleton before the fragment is told. Some calls
 * chain: getLoggedInInfo goes on to update the transfer-out risk status, and a captcha-callback
 * check answering "1" goes on to create a service-center callback.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

/**
 * 轉帳驗證碼的 Presenter
 */
class TransferVerifyFragmentPresenter (fragment: TransferVerifyFragment) : FragmentPresenter<TransferVerifyFragment>(fragment) {
    /**
     * Second model built on MxOkHttp.getClientByLong(); it is passed only to apiAuthorize below,
     * while the other wrappers use baseModel alone.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())

    /**
     * Default model shared by all five API wrappers declared below.
     */
    private val baseModel = BaseModel()

    /**
     * The language code is read from string resources once, when the presenter is built, and kept
     * as a plain value inside the wrapper.
     */
    private val apiMemberInfo: BasePresenter.ApiMemberInfo =
            BasePresenter.ApiMemberInfo(
                    baseModel,
                    AppApplication.applicationContext.getString(R.string.LanguageCode)
            )
    private val apiMemberTransfer: BasePresenter.ApiMemberTransfer =
            BasePresenter.ApiMemberTransfer(baseModel)

    private val apiVerify: BasePresenter.ApiVerify =
            BasePresenter.ApiVerify(
                    baseModel,
                    AppApplication.applicationContext.getString(R.string.LanguageCode)
            )

    /**
     * Gets both models: baseModel plus baseModel4TP as its third argument.
     */
    private val apiAuthorize : BasePresenter.ApiAuthorize = BasePresenter.ApiAuthorize(
            baseModel,
            AppApplication.applicationContext.getString(R.string.LanguageCode),
            baseModel4TP
    )
    private val apiCommon : BasePresenter.ApiCommon = BasePresenter.ApiCommon(baseModel)

    /**
     * Fetches the member-center switches. A TSC6002 error re-issues the same call with the same
     * flag and then logs the code; any other error posts closure 1x1x1 with the whole pair. On
     * data, the result of KuCache.setMemberCenterSwitch decides the closure: true posts 1x2x1 with
     * the response and isCheckPhoneBind, false posts 1x2x2.
     */
    fun getMemberCenterSwitch(isCheckPhoneBind: Boolean) {
        // Read once before the request so every callback below passes the same session to
        // runOnMainThreadInLifecycle, instead of reading wrapper.session again when the response
        // arrives.
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberCenterSwitch()
                .done { pair: Pair<ErrorResp?, DataResp<GetMemberCenterSwitchResp>?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        //API 回傳的代碼 StatusCode
                        if (StatusCode.getEnum(errorResp.error.code) == StatusCode.TSC6002) {
                            //TSC6002 時重新呼叫並記錄
                            getMemberCenterSwitch(isCheckPhoneBind)
                            // The retry is started before the log entry is written; the log uses
                            // the status-code name and the server message rather than a throwable.
                            Report.addApiFailureLog(StatusCode.TSC6002.name, errorResp.error.message)
                        } else
                            runOnMainThreadInLifecycle(
                                    TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x1x1(this, pair),
                                    session
                            )
                    }

                    pair.second?.let { dataResp: DataResp<GetMemberCenterSwitchResp> ->
                        if (KuCache.getInstance().setMemberCenterSwitch(dataResp.data)){
                            runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x2x1(this, dataResp, isCheckPhoneBind), session)
                        }
                        else{
                            runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x2x2(this), session)
                        }
                    }
                }
                .fail { e: Throwable ->
                    Report.addApiFailureLog(ApiFailure.ApiGetMemberCenterSwitch.getName(), e)
                    // A transport failure is logged under the ApiFailure name with the throwable,
                    // then closure 2x1 is posted.
                    runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure2x1(this), session)
                }
    }

    /**
     * Same retry-on-TSC6002 pattern as getMemberCenterSwitch, but here the log wraps the error in
     * an ApiResponseException under the ApiFailure name.
     */
    fun getMemberFrontendInfo() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberFrontendInfo()
                .done { pair: Pair<ErrorResp?, GetMemberFrontendInfoResp?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        if (StatusCode.getEnum(errorResp.error.code) == StatusCode.TSC6002) {
                            //TSC6002 時重新呼叫並記錄
                            getMemberFrontendInfo()
                            Report.addApiFailureLog(
                                    ApiFailure.ApiGetMemberFrontendInfo.getName(),
                                    ApiResponseException("ApiError", errorResp)
                            )
                        } else
                            runOnMainThreadInLifecycle(
                                    TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure1x1x1(this, pair),
                                    session
                            )
                    }

                    pair.second?.let {
                        // The data is stored in KuCache's tag map under the
                        // R.string.ApiGetMemberFrontendInfo resource id before the fragment
                        // closure is posted, so it is already cached when the closure runs.
                        KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, it.data)
                        runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure1x2x1(this, it), session)
                    }
                }
                .fail { e: Throwable ->
                    Report.addApiFailureLog(ApiFailure.ApiGetMemberFrontendInfo.getName(), e)
                    runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure2x1(this), session)
                }
    }

    /**
     * Asks the server to check the member fund-transfer log. Errors go through
     * KuHelper.onApiStatusCode, whose lambda maps specific codes to closures; for example SC1323
     * posts 1x1x1x2 with the error, while SC1324 posts 1x1x1x3 with none.
     */
    fun createMemberFundTransferLogCheck() {
        val session = wrapper.session
        apiMemberTransfer.ApiCreateMemberFundTransferLogCheck()
                .done { pair: Pair<ErrorResp?, Boolean?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment()) {
                            val code = StatusCode.getEnum(errorResp.error.code)
                            when (code) {
                                // SC9001 and SC9002 share one branch and one closure.
                                StatusCode.SC9001,
                                StatusCode.SC9002,
                                -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x1(this),
                                            session
                                    )
                                    true
                                }

                                StatusCode.SC1323 -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x2(this, errorResp),
                                            session
                                    )
                                    true
                                }

                                // TSC6002 re-runs this whole method, then logs; the lambda still
                                // returns true.
                                StatusCode.TSC6002 -> {
                                    //TSC6002 時重新呼叫並記錄
                                    createMemberFundTransferLogCheck()

                                    Report.addApiFailureLog(StatusCode.TSC6002.name,
                                            errorResp.error.message)
                                    true
                                }

                                StatusCode.SC1324 -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x3(this),
                                            session
                                    )
                                    true
                                }

                                else ->{
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x4(this),
                                            session
                                    )
                                    // Unlisted codes also post a closure before returning false,
                                    // so the fragment is notified in every branch of this when.
                                    false
                                }
                            }
                        }
                    }
                    // Only null is checked, so a body of false posts the same success closure as
                    // true does.
                    pair.second?.let {
                        runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x2x1(this), session)
                    }
                }
                .fail { e: Throwable ->
                    runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure2x1(this), session)
                    // On failure the closure is posted first and KuHelper.onTaskFailure runs after
                    // it.
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiCreateMemberFundTransferLogCheck,
                            e,
                            fragment()
                    )
                }
    }

    /**
     * Updates the transfer-out risk status for the account. Errors are passed to onApiStatusCode
     * with no lambda, so this method posts nothing to the fragment for them; a data body posts
     * closure 1x2x1 with the DataMessageResp, and failures go to onTaskFailure.
     */
    fun updateMemberRisksInfoTransferOutStatusByAccountID() {
        val session = wrapper.session
        apiMemberTransfer.ApiUpdateMemberRisksInfoTransferOutStatusByAccountID()
                .done { pair: Pair<ErrorResp?, DataMessageResp?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())
                    }

                    pair.second?.let {
                        runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterUpdateMemberRisksInfoTransferOutStatusByAccountIDClosure1x2x1(this, it), session)
                    }
                }
                .fail { e: Throwable ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiUpdateMemberRisksInfoTransferOutStatusByAccountID,
                            e,
                            fragment()
                    )
                }
    }

    /**
     * Verifies a captcha code behind a loading dialog. Here the result is a single nullable error
     * rather than a pair: null means success and posts 1x2x1 with the original request, which this
     * method does not dismiss the dialog for.
     */
    fun verifyCaptcha(req: VerifyCaptchaReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiVerify.ApiVerifyCaptcha(req)
                .done { statusCodeResp: ErrorResp? ->
                    if (statusCodeResp == null) {
                        runOnMainThreadInLifecycle(
                                TransferVerifyFragmentPresenterVerifyCaptchaClosure1x2x1(this, req),
                                session
                        )
                    } else {
                        KuHelper.onApiStatusCode(statusCodeResp, fragment()) {
                            // Dismissed before the code check, so every error code that reaches
                            // this lambda closes the loading dialog whether or not it is matched
                            // below.
                            KuDialogHelper.dismissLoadingDialog()

                            when (StatusCode.getEnum(statusCodeResp.error.code)) {
                                StatusCode.SC1310 -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterVerifyCaptchaClosure1x1x1x1(this, statusCodeResp),
                                            session
                                    )
                                    true
                                }
                                // SC1313 and SC1314 share a closure that receives the error
                                // response.
                                StatusCode.SC1314, StatusCode.SC1313 -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterVerifyCaptchaClosure1x1x1x2(this, statusCodeResp),
                                            session
                                    )
                                    true
                                }
                                StatusCode.SC2001 -> {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterVerifyCaptchaClosure1x1x1x3(this),
                                            session
                                    )
                                    true
                                }
                                else -> {
                                    // Other codes post nothing and return false.
                                    false
                                }
                            }
                        }
                    }
                }
                .fail { err ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiVerifyCaptcha,
                            err,
                            fragment()
                    )
                }
    }

    /**
     * Loads the app competence config behind a loading dialog. The dialog is dismissed here only
     * when data arrives; the data is written to KuCache via updateCompetenceAppConfig before
     * closure 1x2x1 runs with isGetCaptcha passed through unchanged. Errors go to onApiStatusCode
     * with no lambda.
     */
    fun getCompetenceAppConfig(isGetCaptcha: Boolean) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiAuthorize.ApiGetCompetenceAppConfig()
                .done { pair: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())

                    }
                    pair.second?.let { dataResp: DataResp<GetCompetenceAppConfigResp> ->
                        KuDialogHelper.dismissLoadingDialog()

                        KuCache.getInstance()
                                .updateCompetenceAppConfig(dataResp.data)

                        runOnMainThreadInLifecycle(
                                TransferVerifyFragmentPresenterGetCompetenceAppConfigClosure1x2x1(this, isGetCaptcha),
                                session
                        )
                    }
                }
                .fail { err: Throwable ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiGetCompetenceAppConfig,
                            err,
                            fragment()
                    )
                }
    }

    /**
     * Refreshes logged-in info without capturing a session and without posting to the fragment. On
     * data it updates KuCache and then calls updateMemberRisksInfoTransferOutStatusByAccountID, so
     * the risk update starts only after the cache holds the new info; an error part is not read,
     * and failures are only logged.
     */
    fun getLoggedInInfo() {
        apiMemberInfo.ApiGetLoggedinInfo()
                .done { pair: Pair<ErrorResp?, GetLoggedInInfoResp?> ->
                    pair.second?.let {
                        KuCache.getInstance().updateLoggedInInfo(it.data)
                        this.updateMemberRisksInfoTransferOutStatusByAccountID()
                    }
                }
                .fail { e: Throwable ->
                    Report.addApiFailureLog(ApiFailure.ApiGetLoggedinInfo.getName(), e)
                }
    }

    /**
     * Requests the verification mode for the member-transfer usage. accountID and cellPhone are
     * set only when given, so a null argument leaves the field as GetVerifyModeReq initialises it.
     * The whole pair, error and data alike, is handed with event to closure 3x1; event is not read
     * in this method.
     */
    fun getVerifyMode(event: Int, acc: String? = null, phone: String? = null) {
        val req = GetVerifyModeReq()
        req.verifyUsage = VerifyUsage.MemberTransfer.value

        if (acc != null) {
            req.accountID = acc
        }

        if (phone != null) {
            req.cellPhone = phone
        }

        val session = wrapper.session
        apiCommon.ApiGetVerifyMode(req)
                .done { pair ->
                    runOnMainThreadInLifecycle(
                            TransferVerifyFragmentPresenterGetVerifyModeClosure3x1(pair, this, event),
                            session)
                }
                .fail { err ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiGetVerifyMode,
                            err,
                            fragment()
                    )
                }

    }

    /**
     * Checks the captcha code returned by the disposable service callback. For TSC4000, SC4000,
     * SC4001, SC4002, SC4004 and SC4014 the lambda returns false; any other code shows a blocking
     * dialog with the server message, with closure 1x1x1x1 attached, and returns true.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
                .done { pair: Pair<ErrorResp?, DataResp<String>?> ->
                    pair.first?.let { errorResp: ErrorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment()) {
                            when (StatusCode.getEnum(it.error.code)) {
                                StatusCode.TSC4000,
                                StatusCode.SC4000,
                                StatusCode.SC4001,
                                StatusCode.SC4002,
                                StatusCode.SC4004,
                                StatusCode.SC4014
                                -> false
                                else -> {
                                    KuDialogHelper.showAndBlock(
                                            DialogMessage(fragment(), it.error.message),
                                            TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(this)
                                    )
                                    true
                                }
                            }
                        }
                    }

                    // The data string selects the next step: "1" builds a callback request and
                    // chains into createMemberServiceCenterCallback, "NOT=1" posts 1x2x2, "NOT=0"
                    // and "0" post 1x2x1, and any other value posts 1x2x3 with the whole response.
                    pair.second?.let { dataResp: DataResp<String> ->
                        when (dataResp.data) {
                            "1" -> {
                                // Built from the original request's question type, phone and
                                // account, with 6 as the second argument.
                                val createCallbackReq = CreateCallbackReq(
                                        req.questionTypeID,
                                        6,
                                        req.cellPhone,
                                        req.accountID
                                ).apply {
                                    // fingerIDX is read from shared preferences under Key.GUID's
                                    // string form.
                                    this.fingerIDX =
                                            MxSharedPreferences.getSpString(
                                                    AppApplication.applicationContext,
                                                    Key.GUID.toString()
                                            )
                                }

                                // Called straight from the response callback without posting to
                                // the main thread; the chained method shows its own loading dialog
                                // and captures its own session.
                                createMemberServiceCenterCallback(createCallbackReq)
                            }

                            "NOT=1" ->
                                runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this), session)

                            "NOT=0", "0" ->
                                runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(this), session)

                            else ->
                                if (dataResp.data != "0" || dataResp.data != "1") {
                                    runOnMainThreadInLifecycle(
                                            TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(this, dataResp),
                                            session
                                    )
                                }
                        }
                    }
                }
                .fail { err: Throwable ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode,
                            err,
                            fragment()
                    )
                }
    }

    /**
     * Creates a service-center callback without SMS, reached only from the "1" answer above.
     * Errors go to onApiStatusCode with no lambda, data posts closure 1x2x1 with the response, and
     * failures go to onTaskFailure.
     */
    private fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req)
                .done { pair ->
                    pair.first?.let { errorResp: ErrorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())
                    }

                    pair.second?.let { dataResp ->
                        runOnMainThreadInLifecycle(TransferVerifyFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(this, dataResp), session)
                    }
                }
                .fail { err: Throwable ->
                    KuHelper.onTaskFailure(
                            ApiFailure.ApiCreateCallbackServiceWithNoSMS,
                            err,
                            fragment()
                    )
                }
    }
}
