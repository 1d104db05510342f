/*
 * Runs the server calls behind the screen for adding an RCoin withdrawal address. It checks that
 * the wallet exists before creating the address, loads the member's saved address into KuCache,
 * and runs verification through captcha checks, a verify-mode lookup and a one-time
 * customer-service check that can lead to a callback request. Each method reads wrapper.session
 * before its request and passes it to runOnMainThreadInLifecycle, so results reach the screen with
 * the session that sent the request. All four API helpers share one BaseModel.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.AddRCoinWalletFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalRCoinInfoReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq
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

class AddRCoinWalletFragmentPresenter(fragment: AddRCoinWalletFragment) : FragmentPresenter<AddRCoinWalletFragment>(fragment) {
    /**
     * A single BaseModel is shared by the four API helpers built in init, so every request from
     * this presenter goes through the same model.
     */
    private val baseModel = BaseModel()
    private var apiCommon: BasePresenter.ApiCommon
    private var apiMemberInfo: BasePresenter.ApiMemberInfo
    private var apiWithdrawal: BasePresenter.ApiWithdrawal
    private var apiVerify: BasePresenter.ApiVerify

    init {
        // The language code comes from the app's string resources and is passed only to the
        // member-info and verify helpers; the common and withdrawal helpers take just the model.
        val languageCode = AppApplication.applicationContext.getString(R.string.LanguageCode)
        apiCommon = BasePresenter.ApiCommon(baseModel)
        apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, languageCode)
        apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
        apiVerify = BasePresenter.ApiVerify(baseModel, languageCode)
    }

    /**
     * 新增會員的RCoin提領地址
     */
    private fun createMemberWithdrawalRCoinInfo(req: CreateMemberWithdrawalRCoinInfoReq) {
        // The session is read before the request so the success closure is posted against the
        // session that sent it.
        val originSession = wrapper.session
        apiWithdrawal.ApiCreateMemberWithdrawalRCoinInfo(req).done {

            // The handler block returns true after showing a blocking dialog with the server
            // message. For SC4000, SC4001 and SC4002 it returns false and shows no dialog of its
            // own.
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment()) {
                    when (StatusCode.getEnum(errorResp.error?.code)) {
                        StatusCode.SC1002, StatusCode.SC1346 -> {
                            // The server message may contain "</br>" markup, which is turned into
                            // newlines so the dialog shows real line breaks.
                            KuDialogHelper.showAndBlock(DialogMessage(fragment(), errorResp.error.message.replace("</br>", "\n")))
                            true
                        }
                        StatusCode.SC14 -> {
                            KuDialogHelper.showAndBlock(DialogMessage(fragment(), errorResp.error.message.replace("</br>", "\n")))
                            true
                        }
                        StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002 -> {
                            false
                        }

                        else -> {
                            KuDialogHelper.showAndBlock(DialogMessage(fragment(), errorResp.error.message.replace("</br>", "\n")))
                            true
                        }
                    }
                }
            }

            // The follow-up closure is posted only when the response holds data; an error-only
            // response stops after the dialog.
            if (it.second != null) {
                runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterCreateMemberWithdrawalRCoinInfoClosure1x2x1(this), originSession)
            }
        }.fail {
            // A failed task is only logged, and no dialog is shown from this method.
            Report.addApiFailureLog(ApiFailure.ApiCreateMemberWithdrawalCryptoInfo.getName(), it)
        }
    }

    /**
     * 取得現有的RCoin提領地址
     */
    fun getMemberWithdrawalRCoinInfoByAccountID() {
        val originSession = wrapper.session
        // An error is handed to its own closure, and any data is stored separately, so a response
        // carrying both runs both branches.
        apiWithdrawal.ApiGetMemberWithdrawalRCoinInfoByAccountID().done {
            it.first?.let { errorResp ->
                runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterGetMemberWithdrawalRCoinInfoByAccountIDClosure1x1x1(errorResp, this), originSession)
            }
            it.second?.let { dataResp ->
                runOnMainThreadInLifecycle({
                    // The fetched data is cached under the resource id of this API's name, where
                    // other code can read it by the same key.
                    KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID, dataResp.data)
                }, originSession)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalRCoinInfoByAccountID.getName(), it)
        }
    }

    /*****  訊息驗證  *****/

    //=================================================================
    //VerifyCryptoCurrencyWalletExist
    //=================================================================
    fun verifyRCoinWalletExist(req: VerifyCryptoCurrencyWalletExistReq, createReq: CreateMemberWithdrawalRCoinInfoReq) {
        // The loading dialog opens before the request and is not closed in this method on either
        // path.
        KuDialogHelper.showLoadingDialog()

        val originSession = wrapper.session
        apiVerify.ApiVerifyRCoinWalletExist(req).done {
            it.first?.let { errorResp ->
                runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterVerifyRCoinWalletExistClosure1x1x1(errorResp, this), originSession)
            }
            // Creating the address is chained only after the existence check returns data. It runs
            // straight from this callback, not on the main thread.
            if (it.second != null) {
                createMemberWithdrawalRCoinInfo(createReq)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiVerifyCryptoCurrencyWalletExist.getName(), it)
        }
    }


    //=================================================================
    //VerifyCaptcha
    //=================================================================
    fun verifyCaptcha(captchaCode: String, isConnectCustomerService: Boolean) {
        val originSession = wrapper.session
        val req = VerifyCaptchaReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        req.verifyUsage = VerifyUsage.RCoinAddress.value
        req.captchaCode = captchaCode
        // The flag is the inverse of the customer-service choice: passing true for
        // isConnectCustomerService sends false here.
        req.IsRunGeneralSMSStatus = !isConnectCustomerService
        apiVerify.ApiVerifyCaptcha(req).done {
            // The whole response pair and the entered code go to one closure. Unlike the other
            // calls, a failure here is also posted on the main thread.
            runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterVerifyCaptchaClosure1x1(it, this, captchaCode), originSession)
        }.fail {
            runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterVerifyCaptchaClosure2x1(this, it), originSession)
        }
    }

    /**
     * The event value is not sent to the server; it is handed to the result closures unchanged.
     * The account and phone are set only when given, so null leaves the request's own defaults.
     */
    fun getVerifyMode(event: Int, acc: String? = null, phone: String? = null) {
        KuDialogHelper.showLoadingDialog()
        val req = GetVerifyModeReq()
        req.verifyUsage = VerifyUsage.RCoinAddress.value
        if (acc != null) {
            req.accountID = acc
        }
        if (phone != null) {
            req.cellPhone = phone
        }
        val originSession = wrapper.session
        apiCommon.ApiGetVerifyMode(req).done {
            // The loading dialog closes once a response arrives, before the error or data branch
            // runs.
            KuDialogHelper.dismissLoadingDialog()
            it.first?.let { errorResp ->
                if (StatusCode.getEnum(errorResp.error.code) == StatusCode.SC5999) {
                    runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterGetVerifyModeClosure3x1x1(this, event), originSession)
                }
            }
            it.second?.let { dataResp ->
                runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterGetVerifyModeClosure3x2x1(this, dataResp, event), originSession)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, it, fragment())
        }
    }

    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        KuDialogHelper.showLoadingDialog()
        val originSession = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req).done {
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment()) { apiResp ->
                    when (StatusCode.getEnum(apiResp.Error.code)) {
                        // These codes make the handler return false, so no blocking dialog is
                        // shown for them here.
                        StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002, StatusCode.TSC4000, StatusCode.SC4004, StatusCode.SC4014 -> false
                        else -> {
                            KuDialogHelper.showAndBlock(DialogMessage(fragment(), apiResp.error.message), AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(this))
                            true
                        }
                    }
                }
            }
            // The data string picks the next step: "0" and "NOT=0" share one closure, "1" starts a
            // callback request, "NOT=1" has its own closure, and any other value goes to a closure
            // with the response.
            it.second?.let { dataResp ->
                when (dataResp.data) {
                    "0", "NOT=0" -> runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(this), originSession)
                    "1" -> {
                        // The callback request reuses the question type, phone and account from
                        // the incoming request, with the literal 6 as its second argument.
                        val createCallbackReq = CreateCallbackReq(req.questionTypeID, 6, req.cellPhone, req.accountID)
                        // fingerIDX is read from shared preferences under the GUID key.
                        createCallbackReq.fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                        // Called straight from the response callback, not on the main thread; that
                        // method opens its own loading dialog.
                        createMemberServiceCenterCallback(createCallbackReq)
                    }
                    "NOT=1" -> {
                        runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this), originSession)
                    }
                    else -> {
                        if (dataResp.data != "0" || dataResp.data != "1") {
                            runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(this, dataResp), originSession)
                        }
                    }
                }
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode, it, fragment())
        }
    }

    // 建立客服中心回電
    private fun createMemberServiceCenterCallback(createCallbackReq: CreateCallbackReq) {
        // This method opens a second loading dialog even when it is reached from the captcha
        // check, which already opened one.
        KuDialogHelper.showLoadingDialog()
        val originSession = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(createCallbackReq).done {
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            it.second?.let { dataResp ->
                runOnMainThreadInLifecycle(AddRCoinWalletFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(this, dataResp), originSession)
            }
        }.fail {
            // A failed task goes to KuHelper.onTaskFailure with this screen's fragment, as in the
            // other verification calls.
            KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, it, fragment())
        }
    }
}
