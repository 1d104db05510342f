/*
 * Presenter that drives the add-crypto-wallet flow for AddWalletFragment. It fetches the verify
 * mode, checks a captcha, handles the customer service callback check, then verifies that the
 * wallet exists before creating the withdrawal crypto info. Each request reads wrapper.session
 * before it starts and passes it to runOnMainThreadInLifecycle, which ties the result to the
 * fragment's lifecycle at the time of the call. Each result is a pair: first holds an error
 * response and second holds a success response. Request failures are logged through Report or
 * passed to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.AddWalletFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq
import net.ku.ku.dialog.SimpleMessageDialog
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

class AddWalletFragmentPresenter(fragment: AddWalletFragment) :
    FragmentPresenter<AddWalletFragment>(fragment) {
    /**
     * A single BaseModel instance is shared by every API wrapper built in init.
     */
    private val baseModel = BaseModel()
    private var apiCommon: BasePresenter.ApiCommon
    private var apiAnnouncement: BasePresenter.ApiAnnouncement
    private var apiMemberInfo: BasePresenter.ApiMemberInfo
    private var apiWithdrawal: BasePresenter.ApiWithdrawal
    private var apiVerify: BasePresenter.ApiVerify
    private val apiDeposit: BasePresenter.ApiDeposit

    init {
        // The language code comes from string resources and is passed only to the member info and
        // verify wrappers.
        val languageCode = AppApplication.applicationContext.getString(R.string.LanguageCode)
        apiCommon = BasePresenter.ApiCommon(baseModel)
        apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
        apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, languageCode)
        apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
        apiVerify = BasePresenter.ApiVerify(baseModel, languageCode)
        apiDeposit = BasePresenter.ApiDeposit(baseModel)
    }

    /**
     * Private, and reached in this file only after verifyCryptoCurrencyWalletExist succeeds, so a
     * wallet is created only once its existence check has passed.
     */
    private fun createMemberWithdrawalCryptoInfo(req: CreateMemberWithdrawalCryptoInfoReq) {
        // The session is read before the async request so the main-thread closure is bound to the
        // lifecycle in effect when the request started.
        val session = wrapper.session
        apiWithdrawal.ApiCreateMemberWithdrawalCryptoInfo(req)
            .done { result ->
                val errorResp = result.first
                // The error and success parts are checked separately, not as if/else, so both
                // branches run if both parts are set.
                if (errorResp != null) {
                    // The handler returns false right away for SC4000, SC4001 and SC4002, with no
                    // dialog. Every other code, including SC1002, SC1346, SC14 and unknown ones,
                    // falls through to the blocking dialog and returns true.
                    KuHelper.onApiStatusCode(errorResp, fragment()) { resp ->
                        when (StatusCode.getEnum(resp.error?.code)) {
                            StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002 -> return@onApiStatusCode false
                            StatusCode.SC1002, StatusCode.SC1346 -> {}
                            StatusCode.SC14 -> {}
                            else -> {}
                        }
                        // The server message has each "</br>" turned into a newline, so "a</br>b"
                        // is shown on two lines.
                        KuDialogHelper.showAndBlock(
                            DialogMessage(
                                fragment(),
                                resp.error!!.message.replace("</br>", "\n")
                            )
                        )
                        true
                    }
                }
                // On success the follow-up closure runs on the main thread, and only within the
                // captured session.
                if (result.second != null) {
                    runOnMainThreadInLifecycle(
                        AddWalletFragmentPresenterCreateMemberWithdrawalCryptoInfoClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail { exception ->
                Report.addApiFailureLog(
                    ApiFailure.ApiCreateMemberWithdrawalCryptoInfo.getName(),
                    exception
                )
            }
    }

    /**
     * Loads the member's saved crypto withdrawal info and stores it in the KuCache tag map, for
     * reading elsewhere.
     */
    fun getMemberWithdrawalCryptoInfoByAccountID() {
        val session = wrapper.session
        apiWithdrawal.ApiGetMemberWithdrawalCryptoInfoByAccountID()
            .done { result ->
                val errorResp = result.first
                if (errorResp != null) {
                    // Error handling is passed to a closure together with the error response,
                    // instead of being handled inline.
                    runOnMainThreadInLifecycle(
                        AddWalletFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDClosure1x1x1(
                            errorResp,
                            this
                        ), session
                    )
                }
                val response = result.second
                if (response != null) {
                    // The cache key is the string resource id
                    // R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID, and the value is
                    // response.data. The write happens on the main thread inside the session.
                    runOnMainThreadInLifecycle({ KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID, response.data) }, session)
                }
            }
            .fail { exception ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalCryptoInfoByAccountID.getName(),
                    exception
                )
            }
    }

    /**
     * 驗證加密貨幣錢包
     */
    fun verifyCryptoCurrencyWalletExist(
        req: VerifyCryptoCurrencyWalletExistReq,
        createReq: CreateMemberWithdrawalCryptoInfoReq
    ) {
        // createReq is carried through unused until the existence check succeeds.
        val session = wrapper.session
        apiVerify.ApiVerifyCryptoCurrencyWalletExist(req)
            .done { result ->
                val respError = result.first
                if (respError != null) {
                    runOnMainThreadInLifecycle(
                        AddWalletFragmentPresenterVerifyCryptoCurrencyWalletExistClosure1x1x1(respError, this),
                        session
                    )
                }
                // Only a non-null success response leads on to the create call. An error response
                // goes only to the closure above.
                if (result.second != null) {
                    createMemberWithdrawalCryptoInfo(createReq)
                }
            }
            .fail { exception ->
                Report.addApiFailureLog(
                    ApiFailure.ApiVerifyCryptoCurrencyWalletExist.getName(),
                    exception
                )
            }
    }

    /**
     * Builds the captcha check request from the cached accountID and cellPhone, using the
     * CryptoWallet verify usage.
     */
    fun verifyCaptcha(captchaCode: String, isConnectCustomerService: Boolean) {
        val session = wrapper.session
        val req = VerifyCaptchaReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        req.verifyUsage = VerifyUsage.CryptoWallet.value
        req.captchaCode = captchaCode
        // Inverts the flag: true when not connecting to customer service, so passing
        // isConnectCustomerService = true sends false.
        req.IsRunGeneralSMSStatus = !isConnectCustomerService
        // Both success and failure go to main-thread closures within the session. The success
        // closure also receives the entered captchaCode.
        apiVerify.ApiVerifyCaptcha(req)
            .done { result ->
                runOnMainThreadInLifecycle(
                    AddWalletFragmentPresenterVerifyCaptchaClosure1x1(
                        result,
                        this,
                        captchaCode
                    ), session
                )
            }
            .fail { exception ->
                runOnMainThreadInLifecycle(
                    AddWalletFragmentPresenterVerifyCaptchaClosure2x1(this, exception),
                    session
                )
            }
    }

    /**
     * event is not used in the request. It is only passed to the result closure along with the
     * response.
     */
    fun getVerifyMode(event: Int) {
        // The loading dialog is shown before the request starts and dismissed in the done
        // callback.
        KuDialogHelper.showLoadingDialog()
        val req = GetVerifyModeReq()
        req.verifyUsage = VerifyUsage.CryptoWallet.value
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        val session = wrapper.session
        apiCommon.ApiGetVerifyMode(req)
            .done { result ->
                KuDialogHelper.dismissLoadingDialog()
                // The dialog is dismissed on the callback thread before the closure is scheduled,
                // so it is already gone when the closure runs.
                runOnMainThreadInLifecycle(
                    AddWalletFragmentPresenterGetVerifyModeClosure1x1(result, this, event),
                    session
                )
            }
            .fail { exception -> KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, exception, fragment()) }
    }

    /**
     * Sends the callback/captcha check and branches on the returned data string to decide the next
     * step.
     */
    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
            .done { result ->
                val errorResp = result.first
                if (errorResp != null) {
                    KuHelper.onApiStatusCode(errorResp, fragment()) { resp ->
                        when (StatusCode.getEnum(resp.Error.code)) {
                            // These six codes return false right away, with no dialog. Any other
                            // code shows a blocking dialog and returns true.
                            StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002, StatusCode.TSC4000, StatusCode.SC4004, StatusCode.SC4014 -> return@onApiStatusCode false
                            else -> {
                                KuDialogHelper.showAndBlock(DialogMessage(fragment(), resp.error!!.message)) {
                                    // The dialog cannot be dismissed by back or an outside touch.
                                    // The fragment's failure handler runs only through the dialog
                                    // listener.
                                    SimpleMessageDialog(it).apply {
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                        setListener { fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail() }
                                    }
                                }
                            }
                        }
                        true
                    }
                }
                val response = result.second
                if (response != null) {
                    // Branches on the returned data: "0" and "NOT=0" share one closure, "1"
                    // creates a callback request, "NOT=1" uses a second closure, and every other
                    // value goes to else.
                    when (response.data) {
                        "0", "NOT=0" -> runOnMainThreadInLifecycle(
                            AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(this),
                            session
                        )
                        "1" -> {
                            // "1": request a customer service callback instead
                            val callbackReq = CreateCallbackReq(
                                req.questionTypeID,
                                6,
                                req.cellPhone,
                                req.accountID
                            )
                            // fingerIDX is read from shared preferences under the Key.GUID name.
                            // The other callback fields reuse questionTypeID, cellPhone and
                            // accountID from the incoming req.
                            callbackReq.fingerIDX = MxSharedPreferences.getSpString(
                                AppApplication.applicationContext,
                                Key.GUID.toString()
                            )
                            // This runs directly on the callback thread, not through
                            // runOnMainThreadInLifecycle, and starts a second request that shows
                            // its own loading dialog.
                            createMemberServiceCenterCallback(callbackReq)
                        }
                        "NOT=1" -> runOnMainThreadInLifecycle(
                            AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this),
                            session
                        )
                        else -> {
                            // Only values not matched above reach this point, for example "2". For
                            // such a value the condition holds, so the closure receives the whole
                            // response.
                            if (response.data != "0" || response.data != "1") {
                                runOnMainThreadInLifecycle(
                                    AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(
                                        this,
                                        response
                                    ), session
                                )
                            }
                        }
                    }
                }
            }
            .fail { exception ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode,
                    exception,
                    fragment()
                )
            }
    }

    /**
     * Private; called only from the "1" branch of checkDisposableServiceCallBackReturnCaptchaCode.
     */
    private fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req)
            .done { result ->
                val errorResp = result.first
                if (errorResp != null) {
                    // Unlike the other methods, no custom handler is passed, so handling the
                    // status code is left entirely to onApiStatusCode.
                    KuHelper.onApiStatusCode(errorResp, fragment())
                }
                val response = result.second
                if (response != null) {
                    runOnMainThreadInLifecycle(
                        AddWalletFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(
                            this,
                            response
                        ), session
                    )
                }
            }
            .fail { exception ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCreateCallbackServiceWithNoSMS,
                    exception,
                    fragment()
                )
            }
    }

}
