/*
 * Presenter for the member fund-transfer screen: it sends transfer, verification, member-info and
 * config requests and passes their results back to MemberTransferFragment. Every request helper is
 * built on the shared baseModel. Most methods read wrapper!!.session before sending, so wrapper
 * must be set or the call throws. In done, each method checks a Pair whose first is the error and
 * second is the data; both checks are independent, so both can run. Results go to closure objects
 * through runOnMainThreadInLifecycle with that session, or to KuHelper and Report. Several methods
 * chain: a delete reloads the account list, a warmup reloads the verify setting, a "1" captcha
 * result creates a callback, and TSC6002 re-issues the same request.
 */
package net.ku.ku.activity.member.memberTransfer

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CheckMemberFundTransferAccountReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.CreateMemberFundTransferLogReq
import net.ku.ku.data.api.request.DeleteMemberFundTransferAccountListReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.WarmupReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp
import net.ku.ku.data.api.response.GetMemberFundTransferLogSummaryResp
import net.ku.ku.data.api.response.GetMemberTransferVerifySettingResp
import net.ku.ku.data.api.response.VerifyCaptchaMemberTransferReq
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

class MemberTransferFragmentPresenterKt(fragment: MemberTransferFragment) :
    FragmentPresenter<MemberTransferFragment>(fragment) {

    /**
     * Shared by all five request helpers below, so every request except the one through
     * baseModel4TP goes through this single model instance.
     */
    val baseModel: BaseModel = BaseModel()
    /**
     * Built on the client returned by MxOkHttp.getClientByLong() and passed only to apiAuthorize,
     * as its third argument; it is a var, so it can be swapped after construction.
     */
    var baseModel4TP: BaseModel = BaseModel(MxOkHttp.getClientByLong())
    /**
     * The language code is read from string resources once, when the presenter is built, and is
     * fixed into this helper and into apiAuthorize and apiVerify.
     */
    private var apiMemberInfo: BasePresenter.ApiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private var apiMemberTransfer: BasePresenter.ApiMemberTransfer = BasePresenter.ApiMemberTransfer(baseModel)
    private var apiAuthorize: BasePresenter.ApiAuthorize = BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)
    private var apiVerify: BasePresenter.ApiVerify = BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private var apiCommon: BasePresenter.ApiCommon = BasePresenter.ApiCommon(baseModel)

    /** 取得該會員的中心開關資料  */
    fun getMemberCenterSwitch(isCheckPhoneBind: Boolean) {
        // The session is read on the calling thread before the request starts, so the closures
        // scheduled later are tied to the session that was current when the call began.
        val session = wrapper!!.session
        apiMemberInfo.ApiGetMemberCenterSwitch()
            .done { track: Pair<ErrorResp?, DataResp<GetMemberCenterSwitchResp>?> ->
                val errorResp = track.first
                if (errorResp != null) {
                    // A TSC6002 code re-issues this same request with the same flag and logs the
                    // message. The retry is started before the log line, and no counter limits how
                    // many times this can repeat.
                    if (StatusCode.getEnum(errorResp.error.code) == StatusCode.TSC6002) {
                        getMemberCenterSwitch(isCheckPhoneBind)
                        Report.addApiFailureLog("TSC6002", errorResp.error.message)
                    } else {
                        runOnMainThreadInLifecycle(
                            MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x1x1(
                                this,
                                errorResp
                            ), session
                        )
                    }
                }
                // This check does not depend on the error branch above, so a response that holds
                // both an error and data is handled both ways.
                val dataResp = track.second
                if (dataResp != null) {
                    // The Boolean returned when the switch data is cached picks the closure: true
                    // schedules the one that carries the data and isCheckPhoneBind, and false
                    // schedules the one with no data.
                    if (KuCache.getInstance().setMemberCenterSwitch(dataResp.data)) {
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x2x1(this, dataResp, isCheckPhoneBind), session)
                    } else {
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetMemberCenterSwitchClosure1x2x2(this), session)
                    }
                }
            }.fail { error: Throwable -> Report.addApiFailureLog(ApiFailure.ApiGetMemberCenterSwitch.getName(), error);
                // A failed request is logged under the ApiGetMemberCenterSwitch name, and a
                // closure is still scheduled, so the fragment is notified even when no response
                // arrived.
                runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetMemberCenterSwitchClosure2x1(this), session)
            }
    }

    /** 刪除曾成功提領的帳戶  */
    fun deleteMemberFundTransferAccountList(accountID: String) {
        // The request carries only the account ID. Unlike most methods here, no session is
        // captured because the result needs no closure.
        val deleteMemberFundTransferAccountListReq = DeleteMemberFundTransferAccountListReq(accountID)
        apiMemberTransfer.ApiDeleteMemberFundTransferAccountList(deleteMemberFundTransferAccountListReq)
            .done { errorResp: ErrorResp? ->
                if (errorResp != null)
                    // Here done gets a single nullable ErrorResp rather than a Pair. A null error
                    // counts as success and reloads the account list so the fragment shows the
                    // list without the deleted entry; an error skips the reload.
                    KuHelper.onApiStatusCode(errorResp, fragment())
                else
                    getMemberFundTransferAccountListByAccountID()
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiDeleteMemberFundTransferAccountList, error, fragment())
            }
    }

    /** 取得該會員身份成功提領的帳戶列表  */
    fun getMemberFundTransferAccountListByAccountID() {
        val session = wrapper!!.session
        apiMemberTransfer.ApiGetMemberFundTransferAccountListByAccountID()
            .done { track: Pair<ErrorResp?, GetMemberFundTransferAccountListByAccountIDResp?> ->
                val errorResp = track.first
                if (errorResp != null) {
                    // The lambda returns true only when it handled TSC6002 itself by retrying and
                    // logging. For every other code it returns false, which leaves the code to
                    // onApiStatusCode.
                    KuHelper.onApiStatusCode(
                        track.first, fragment()
                    ) { _: ErrorResp? ->
                        // TSC6002 時重新呼叫
                        if (StatusCode.getEnum(errorResp.error.code) == StatusCode.TSC6002) {
                            getMemberFundTransferAccountListByAccountID()
                            Report.addApiFailureLog("TSC6002", errorResp.error.message)
                            return@onApiStatusCode true
                        }
                        false
                    }
                }

                // This runs even after the error branch, so any list data that came with an error
                // still reaches the fragment.
                val getMemberFundTransferAccountListByAccountIDResp = track.second
                if (getMemberFundTransferAccountListByAccountIDResp != null) {
                    runOnMainThreadInLifecycle(
                        MemberTransferFragmentPresenterGetMemberFundTransferAccountListByAccountIDClosure1x2x1(this, getMemberFundTransferAccountListByAccountIDResp),
                        session
                    )
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFundTransferAccountListByAccountID,
                    error,
                    fragment()
                )
            }
    }

    /** 建立一筆該會員的提領成功資料  */
    fun createMemberFundTransferLog(req: CreateMemberFundTransferLogReq) {
        val session = wrapper!!.session
        apiMemberTransfer.ApiCreateMemberFundTransferLog(req)
            .done { errorResp: ErrorResp? ->
                KuDialogHelper.dismissLoadingDialog()
                if (errorResp != null) {
                    KuHelper.onApiStatusCode(
                        errorResp, fragment()
                    ) { _: ErrorResp ->
                        when (StatusCode.getEnum(errorResp.error.code)) {
                            StatusCode.SC1151 -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x1(this),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            StatusCode.SC1152 -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x2(this, errorResp),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            StatusCode.SC1328 -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x3(this),
                                    session
                                )
                                // For SC1328 the closure is scheduled and a blocking dialog with
                                // the server's message is shown right away, so both happen.
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(fragment(), errorResp.error.message)
                                )
                                return@onApiStatusCode true
                            }

                            StatusCode.SC2100 -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x4(this, errorResp),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            StatusCode.SC2001 -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x5(this),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            else -> {
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x6(this),
                                    session
                                )
                                return@onApiStatusCode false
                            }
                        }
                    }
                } else {
                    // A null error means the log was created, and the success closure is
                    // scheduled.
                    runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x2(this), session)
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCreateMemberFundTransferLog,
                    error,
                    fragment()
                )
            }
    }

    /** 取得目前帳號登入會員的帳號及聯絡資訊  */
    fun getMemberFrontendInfo() {
        // No session is captured. The result is written straight to the fragment from done, and
        // the safe call skips that step if the fragment is gone.
        apiMemberInfo.ApiGetMemberFrontendInfo()
            .done { track: Pair<ErrorResp?, GetMemberFrontendInfoResp?> ->
                val errorResp = track.first
                if (errorResp != null) {
                    KuHelper.onApiStatusCode(errorResp, fragment())
                }

                val getMemberFrontendInfoResp = track.second
                if (getMemberFrontendInfoResp != null) {
                    // The data is cached in KuCache under the ApiGetMemberFrontendInfo string
                    // resource ID before the mobile number is pushed to the fragment, so the cache
                    // is filled even when no fragment is attached.
                    KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, getMemberFrontendInfoResp.data)
                    fragment()?.setMobileNumber(getMemberFrontendInfoResp.data)
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFrontendInfo,
                    error,
                    fragment()
                )
            }
    }

    /** 取得該會員身份，透過簡訊提領遠端錢包時的設定值清單  */
    fun getMemberTransferVerifySetting() {
        val session = wrapper!!.session
        apiMemberTransfer.ApiGetMemberTransferVerifySetting()
            .done { track: Pair<ErrorResp?, GetMemberTransferVerifySettingResp?> ->
                val fragment = fragment() ?: return@done

                val errorResp = track.first
                if (errorResp != null) {
                    KuHelper.onApiStatusCode(errorResp, fragment)
                }

                val getMemberTransferVerifySettingResp = track.second
                if (getMemberTransferVerifySettingResp != null) {
                    runOnMainThreadInLifecycle(
                        MemberTransferFragmentPresenterGetMemberTransferVerifySettingClosure1x2x1(fragment, getMemberTransferVerifySettingResp),
                        session
                    )
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberTransferVerifySetting,
                    error,
                    fragment()
                )
            }
    }

    /** 取得遠端錢包的提領紀錄摘要  */
    fun getMemberFundTransferLogSummary() {
        val session = wrapper!!.session
        apiMemberTransfer.ApiGetMemberFundTransferLogSummary()
            .done { track: Pair<ErrorResp?, GetMemberFundTransferLogSummaryResp?> ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }

                val getMemberFundTransferLogSummaryResp = track.second
                if (getMemberFundTransferLogSummaryResp != null) {
                    runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetMemberFundTransferLogSummaryClosure1x1x1(this, getMemberFundTransferLogSummaryResp), session)
                }
            }.fail { error: Throwable -> KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFundTransferLogSummary,
                error,
                fragment()
            ) }
    }

    /** 取得該會員在透過會員中心進行轉帳時，轉帳所需的「最低」有效投注設定值  */
    fun getMemberFundTransferTurnoverSettingMinRate() {
        val session = wrapper!!.session
        apiMemberTransfer.ApiGetMemberFundTransferTurnoverSettingMinRate()
            .done { track: Pair<ErrorResp?, DataResp<Double>?> ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }
                val dataResp = track.second
                if (dataResp != null) {
                    runOnMainThreadInLifecycle(
                        MemberTransferFragmentPresenterGetMemberFundTransferTurnoverSettingMinRateClosure1x1x1(
                            this,
                            dataResp
                        ), session
                    )
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFundTransferTurnoverSettingMinRate,
                    error,
                    fragment()
                )
            }
    }

    /** 判斷此筆提領資料是否可以正常提領  */
    fun checkMemberFundTransferAccount(req: CheckMemberFundTransferAccountReq) {
        val session = wrapper!!.session
        apiMemberTransfer.ApiCheckMemberFundTransferAccount(req)
            .done { track: Pair<ErrorResp?, DataResp<Int>?> ->
                KuDialogHelper.dismissLoadingDialog()
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }

                val dataResp = track.second
                if (dataResp != null) {
                    // The result type is a nullable Int, and the closure is scheduled only when it
                    // is present. Data with a null value causes no callback at all.
                    val resultType = dataResp.data
                    if (resultType != null)
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCheckMemberFundTransferAccountClosure1x2x1(this, resultType), session)
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFundTransferTurnoverSettingMinRate,
                    error,
                    fragment()
                )
            }
    }

    /** 預熱遊戲錢包，成功後重新取得驗證設定  */
    fun warmupt(req: WarmupReq) {
        val session = wrapper!!.session
        apiMemberTransfer.ApiWarmup(req)
            .done { track ->
                KuDialogHelper.dismissLoadingDialog()
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }
                if (track.second != null) {
                    // A successful warmup reloads the verify setting. That method captures its own
                    // session when it runs, so this method's session is not passed along.
                    getMemberTransferVerifySetting()
                }
            }.fail { error: Throwable ->
                KuDialogHelper.dismissLoadingDialog()
                KuHelper.onTaskFailure(ApiFailure.ApiWarmup, error, fragment())
            }
    }

    /** 取遠端錢包提領的相關設定值  */
    fun getMemberFundTransferOutSetting() {
        val session = wrapper!!.session
        apiMemberTransfer.ApiGetMemberFundTransferOutSetting()
            .done { track ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }

                val dataResp = track.second
                if (dataResp != null) {
                    runOnMainThreadInLifecycle(
                        MemberTransferFragmentPresenterGetMemberFundTransferOutSettingClosure1x2x1(this, dataResp), session
                    )
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFundTransferOutSetting,
                    error,
                    fragment()
                )
            }
    }

    /** 取得App會員相關設定值  */
    fun getCompetenceAppConfig(isNeedCheckAccountAndNickname: Boolean) {
        // The loading dialog is shown before the session is read and the request is sent.
        KuDialogHelper.showLoadingDialog()
        val session = wrapper!!.session
        apiAuthorize.ApiGetCompetenceAppConfig()
            .done { track: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?> ->
                if (track.first != null) {
                    // This error is passed to onApiStatusCode without a fragment, unlike the other
                    // methods in this class.
                    KuHelper.onApiStatusCode(track.first)
                }

                val dataResp = track.second
                if (dataResp != null) {
                    // The config is written to KuCache before either closure is scheduled, so both
                    // closures see the new values. The flag then picks closure 1x2x1 when it is
                    // true and 1x2x2 otherwise.
                    KuCache.getInstance().updateCompetenceAppConfig(dataResp.data)
                    if (isNeedCheckAccountAndNickname)
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetCompetenceAppConfigClosure1x2x1(this), session)
                    else
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetCompetenceAppConfigClosure1x2x2(this), session)
                }
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetCompetenceAppConfig, error, fragment())
            }
    }

    /** 取得已登入之會員資訊  */
    fun getLoggedInInfo() {
        apiMemberInfo.ApiGetLoggedinInfo()
            .done { track: Pair<ErrorResp?, GetLoggedInInfoResp?> ->
                val getLoggedInInfoResp = track.second
                if (getLoggedInInfoResp != null) {
                    KuCache.getInstance().updateLoggedInInfo(getLoggedInInfoResp.data)
                    // The logged-in info is cached first, so the fragment's
                    // createMemberFundTransferLog runs with fresh member data. The safe call skips
                    // it if the fragment is detached.
                    fragment()?.createMemberFundTransferLog()
                }
            }.fail { error: Throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetLoggedinInfo.getName(), error)
            }
    }

    /** 驗證會員轉帳的驗證碼  */
    fun verifyCaptchaMemberTransfer(req: VerifyCaptchaMemberTransferReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper!!.session
        // The loading dialog is opened just before this, and no branch in this method closes it
        // directly.
        apiVerify.ApiVerifyCaptchaMemberTransfer(req)
            .done { track ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(
                        track.first, fragment()
                    ) { errorResp: ErrorResp ->
                        when (StatusCode.getEnum(errorResp.error.code)) {
                            // SC1310, SC1313, SC1314 and SC4023 share one reaction: a blocking
                            // dialog with the server message, then closure 1x1x2. Returning true
                            // keeps onApiStatusCode from handling these codes itself.
                            StatusCode.SC1310, StatusCode.SC1313, StatusCode.SC1314, StatusCode.SC4023 -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        fragment(),
                                        errorResp.error.message
                                    )
                                )
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterVerifyCaptchaMemberTransferClosure1x1x2(this),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            // SC1002 follows the same pattern but schedules closure 1x1x1 instead.
                            // All other codes fall through to false.
                            StatusCode.SC1002 -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        fragment(),
                                        errorResp.error.message
                                    )
                                )
                                runOnMainThreadInLifecycle(
                                    MemberTransferFragmentPresenterVerifyCaptchaMemberTransferClosure1x1x1(this),
                                    session
                                )
                                return@onApiStatusCode true
                            }

                            else -> {}
                        }
                        false
                    }
                }
                // On success the original request is handed to the closure, so the fragment can
                // reuse the verified input.
                if (track.second != null) {
                    runOnMainThreadInLifecycle(
                        MemberTransferFragmentPresenterVerifyCaptchaMemberTransferClosure1x2(
                            this,
                            req
                        ), session
                    )
                }
            }.fail { error: Throwable ->
                Report.addApiFailureLog(
                    ApiFailure.ApiVerifyCaptchaMemberTransfer.getName(), error
                )
            }
    }

    /** 取得會員轉帳簡訊驗證模式  */
    fun getVerifyMode(event: Int, acc: String? = null, phone: String? = null) {

        // Example: getVerifyMode(event) with no acc or phone sends a request where only
        // verifyUsage is set, to MemberTransferWithSMS; accountID and cellPhone keep whatever
        // GetVerifyModeReq starts with.
        val getVerifyModeReq = GetVerifyModeReq()
        getVerifyModeReq.verifyUsage = VerifyUsage.MemberTransferWithSMS.value
        if (acc != null)
            getVerifyModeReq.accountID = acc
        if (phone != null)
            getVerifyModeReq.cellPhone = phone
        val session = wrapper!!.session
        // The whole Pair, with the error and the data, is passed unchecked to one closure together
        // with event, so any branching on the result happens in that closure.
        apiCommon.ApiGetVerifyMode(getVerifyModeReq)
            .done { track ->
                runOnMainThreadInLifecycle(MemberTransferFragmentPresenterGetVerifyModeClosure3x1(track, this, event), session)
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, error, fragment())
            }
    }


    /** 為「e.g. Webcall」驗證服務提供之回撥API，會檢查傳過來的驗證碼是否和發送給客戶的驗證碼一致。  */
    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        // Opens the loading dialog before this request. The "1" branch below opens it again
        // through createMemberServiceCenterCallback.
        KuDialogHelper.showLoadingDialog()
        val session = wrapper!!.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
            .done { track ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(
                        track.first, fragment()
                    ) { resp ->
                        when (StatusCode.getEnum(resp.Error.code)) {
                            // TSC4000, SC4000, SC4001, SC4002, SC4004 and SC4014 do nothing here
                            // and return false, leaving them to onApiStatusCode. Every other code
                            // shows a blocking dialog with the server message and a closure as
                            // second argument, then returns true.
                            StatusCode.TSC4000, StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002, StatusCode.SC4004, StatusCode.SC4014 -> {}
                            else -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        fragment(),
                                        resp.error.message
                                    ),
                                    MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(this)
                                )
                                return@onApiStatusCode true
                            }
                        }
                        false
                    }
                }

                if (track.second != null) {
                    // The data string chooses the next step. "1" builds a callback request and
                    // chains to createMemberServiceCenterCallback; "NOT=1" schedules closure
                    // 1x2x2; "0" or "NOT=0" schedules closure 1x2x1; any other value reaches the
                    // final branch.
                    if (track.second!!.data == "1") {
                        // 建立回撥服務
                        val dto = CreateCallbackReq(
                            req.questionTypeID,
                            6,
                            req.cellPhone,
                            req.accountID
                        )
                        // fingerIDX is read from shared preferences under the Key.GUID name and
                        // set after construction, because the constructor takes only the four
                        // values above.
                        dto.fingerIDX =
                            MxSharedPreferences.getSpString(
                                AppApplication.applicationContext,
                                Key.GUID.toString()
                            )

                        // The callback creation reports through its own closure, so this method
                        // schedules nothing for the "1" result.
                        createMemberServiceCenterCallback(dto)
                    } else if (track.second!!.data == "NOT=1") {
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this), session)
                    } else if (track.second!!.data == "0" || track.second!!.data == "NOT=0") {
                        runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(this), session)
                    } else {
                        if (track.second!!.data != "0" || track.second!!.data != "1") {
                            runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(this, track.second!!), session)
                        }
                    }
                }

            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode,
                    error,
                    fragment()
                )
            }
    }

    // 會員使用「單次有效的服務」Callback，傳送驗證碼的服務
    private fun createMemberServiceCenterCallback(dto: CreateCallbackReq?) {
        // This is called only from the "1" branch above. It opens the loading dialog again and
        // captures a new session, so its closure is tied to the session current when the callback
        // request starts.
        KuDialogHelper.showLoadingDialog()
        val session = wrapper!!.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(dto)
            .done { track ->
                if (track.first != null) {
                    KuHelper.onApiStatusCode(track.first, fragment())
                }

                // Only non-null data is passed on, as a non-null value, to closure 1x2x1. An error
                // goes to onApiStatusCode with no extra handling.
                if (track.second != null)
                    runOnMainThreadInLifecycle(MemberTransferFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(this, track.second!!), session)
            }.fail { error: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, error, fragment())
            }
    }
}
