/*
 * Runs the main screen's network work. It builds API wrappers over two BaseModel instances and
 * turns their jdeferred promises into KuCache writes, dialogs, and closure or Action objects run
 * through activityCall. getMemberCache is the warm-up call: it fires independent deposit,
 * withdrawal, wallet and rebate requests, then schedules a front-end info fetch on the main
 * looper. Balance and transfer methods chain into one another, and transfers end by refreshing the
 * main wallet balance. Two flags keep getCompetenceAppConfig and getLoggedInInfo from overlapping,
 * and onDestroy cancels the pending delayed fetch.
 */
package net.ku.ku.activity.main

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import java.math.BigDecimal
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter.ApiAnnouncement
import net.ku.ku.base.BasePresenter.ApiAuthorize
import net.ku.ku.base.BasePresenter.ApiCommon
import net.ku.ku.base.BasePresenter.ApiCustomer
import net.ku.ku.base.BasePresenter.ApiDeposit
import net.ku.ku.base.BasePresenter.ApiEvents
import net.ku.ku.base.BasePresenter.ApiGame
import net.ku.ku.base.BasePresenter.ApiMemberInfo
import net.ku.ku.base.BasePresenter.ApiMemberTransfer
import net.ku.ku.base.BasePresenter.ApiMessage
import net.ku.ku.base.BasePresenter.ApiPlatformTransfer
import net.ku.ku.base.BasePresenter.ApiVerify
import net.ku.ku.base.BasePresenter.ApiWithdrawal
import net.ku.ku.data.api.request.BankCodeInfoListReq
import net.ku.ku.data.api.request.CheckPlatformTransactionMaintainSettingEnableReq
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.GetBalanceReq
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.request.PlatformTransferReq
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq
import net.ku.ku.data.api.request.VerifyLobbyProtectCypherReq
import net.ku.ku.data.api.response.BlackListResp
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp
import net.ku.ku.data.api.response.GetDepositBounsSettingAllResp
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.api.response.GetMemberDepositInfoByAccountIDResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp
import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.data.api.response.MemberIndexVerifyPassResp
import net.ku.ku.data.api.response.MemberSignOutResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.common.Function1
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode
import net.ku.ku.value.StatusCode.*
import org.jdeferred2.DeferredManager
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.multiple.MultipleResults

/**
 * Every public method starts a request or a short chain and returns at once; results arrive later
 * in done, fail or always callbacks. Work that needs the screen reaches it through activity(),
 * which is nullable and so is called with ?. in most places, or through activityCall blocks.
 */
class MainActivityPresenterKt(activity: MainActivityKt) :
    ActivityPresenter<MainActivityKt>(activity) {
    /**
     * Bound to the main looper, so the delayed front-end info fetch runs on the UI thread
     * whichever thread called getMemberCache.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one shared instance so that onDestroy can remove it with removeCallbacks. A lambda
     * created fresh for each post could not be matched later and cancelled.
     */
    private val mRunnable: Runnable = Runnable {
        this@MainActivityPresenterKt.getMemberFrontendInfo()
    }
    /**
     * Guard for getLoggedInInfo. It is cleared when a request starts and set back to true when the
     * request returns an error body, returns data, or fails.
     */
    private var canGetLoggedInInfoFlag = true
    /**
     * Guard for getCompetenceAppConfig, following the same clear-on-start and reset-on-finish rule
     * as canGetLoggedInInfoFlag.
     */
    private var canGetCompetenceAppConfigFlag = true

    /**
     * Default BaseModel shared by most of the API wrappers below.
     */
    private val baseModel: BaseModel
    /**
     * Second BaseModel built on MxOkHttp.getClientByLong(). ApiGame uses only this one;
     * ApiAuthorize and ApiPlatformTransfer receive it alongside the default model.
     */
    private val baseModel4TP: BaseModel

    private val apiAnnouncement: ApiAnnouncement
    private val apiDeposit: ApiDeposit
    private val apiAuthorize: ApiAuthorize
    private val apiGame: ApiGame
    private val apiPlatformTransfer: ApiPlatformTransfer
    private val apiCustomer: ApiCustomer
    private val apiMemberInfo: ApiMemberInfo
    private val apiMemberTransfer: ApiMemberTransfer

    private val apiEvents: ApiEvents
    private val apiMessage: ApiMessage
    private val apiCommon: ApiCommon
    private val apiWithdrawal: ApiWithdrawal
    private val apiVerify: ApiVerify

    init {
        // Read once when the presenter is built and handed to the Authorize, Customer, MemberInfo
        // and Verify wrappers. The bank-code requests read the same resource again on every call
        // instead.
        val languageCode = AppApplication.applicationContext.getString(R.string.LanguageCode)
        baseModel = BaseModel()
        baseModel4TP = BaseModel(MxOkHttp.getClientByLong())

        apiAnnouncement = ApiAnnouncement(baseModel)
        apiDeposit = ApiDeposit(baseModel)
        // ApiAuthorize takes both models plus the language code; the order of its arguments
        // differs from ApiPlatformTransfer's.
        apiAuthorize = ApiAuthorize(baseModel, languageCode, baseModel4TP)
        // Game requests, including the balance and captcha-free lobby checks, go only through
        // baseModel4TP.
        apiGame = ApiGame(baseModel4TP)
        apiPlatformTransfer = ApiPlatformTransfer(baseModel, baseModel4TP)
        apiCustomer = ApiCustomer(baseModel, languageCode)
        apiMemberInfo = ApiMemberInfo(baseModel, languageCode)
        apiMemberTransfer = ApiMemberTransfer(baseModel)

        apiEvents = ApiEvents(baseModel)
        apiMessage = ApiMessage(baseModel)
        apiCommon = ApiCommon(baseModel)

        apiWithdrawal = ApiWithdrawal(baseModel)
        apiVerify = ApiVerify(baseModel, languageCode)
    }

    /**
     * Besides the base cleanup, this removes a front-end info fetch still waiting from
     * getMemberCache, so it cannot fire after the presenter is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Only a post that has not run yet is removed; requests already sent still deliver their
        // callbacks.
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * Fires every request without waiting on any of them. They complete in any order and each
     * writes its own cache key, so no step here depends on another's result. The one chain is
     * inside getIsNewDeposit, which starts a bonus-setting request itself.
     */
    fun getMemberCache() {
        // 會員存款資訊
        getMemberDepositInfoCache()
        // 會員提款資訊
        getMemberWithdrawalsInfoCache()
        // 取用戶可使用皮夾資訊
        getPlatformTransferSettingByGameAccountID()
        // 取幣商
        getPlatformTransferMainSetting()
        // 取遊戲平台帳戶狀態
        balanceWindowGetPlatformTransferGamesStatus()
        // 會員返水提款資訊
        getRebateWithdrawalSetting()

        // Schedules getMemberFrontendInfo 2000 ms later. Nothing removes an earlier post first, so
        // two calls inside that window leave two fetches queued.
        mHandler.postDelayed(mRunnable, 2000)
    }

    /**
     * Deposit-side warm-up. The global deposit bonus setting is not requested here;
     * getIsNewDeposit chooses which bonus request follows.
     */
    private fun getMemberDepositInfoCache() {
        getIsNewDeposit()
        getMemberDepositInfoByAccountID()
        getMemberGlobalDepositLevelTypeSettingByLevelType()
        getMemberDepositBonusSettingBackendPersonal()
        getBankCodeInfoList()
    }

    /**
     * Withdrawal-side warm-up. Each call below stores its own result, and none of them depends on
     * the others.
     */
    private fun getMemberWithdrawalsInfoCache() {
        getWithdrawalBankCodeInfoList()
        getMemberWithdrawalLimitSurchargeSetting()
        getMemberWithdrawalBankInfoByAccountID()
        getMemberAccountNameWithIsUseWithdrawalPWD()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()

        // The request is built from the fixed values 1 and 2. getMemberWithdrawalPersonalSetting
        // stores the answer only when the request's DepositWithdrawalType is 1, 3, 5 or 6.
        getMemberWithdrawalPersonalSetting(
            GetMemberPersonalSettingReq(
                1,
                2
            )
        )
    }

    /**
     * Reached only through mRunnable. Only a data body is used: an ErrorResp in first is dropped
     * without any dialog, and a transport failure is only logged.
     */
    private fun getMemberFrontendInfo() {
        apiMemberInfo.ApiGetMemberFrontendInfo()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, GetMemberFrontendInfoResp?>? ->
                if (resultPair!!.second != null) {
                    // The closure receives the non-null response and this presenter.
                    this.activityCall {
                        MainActivityPresenterGetMemberFrontendInfoClosure1x1x1(
                            resultPair.second!!, this
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberFrontendInfo.getName(), e
                )
            }
    }

    /**
     * Sends accountID and key, then files the returned data under a cache slot chosen by key.
     */
    fun memberIndexCheckVerifyStatusByVerifyType(
        accountID: String?,
        key: Int
    ) {
        val req = MemberIndexCheckVerifyStatusReq(accountID, key)
        apiMemberInfo.ApiMemberIndexCheckVerifyStatusByVerifyType(req)
            .done(DoneCallback { resp: Pair<ErrorResp?, MemberIndexVerifyPassResp?>? ->
                if (resp!!.second != null) {
                    this.activityCall {
                        // key 1 stores under verifyCellphone, 2 under verifyEmail and 3 under
                        // verifyAccount. Any other key still sends the request but drops the
                        // answer. An error body is ignored, and a failure is only logged.
                        when (key) {
                            1 -> KuCache.getInstance().tag()
                                .put(R.string.verifyCellphone, resp.second!!.data)

                            2 -> KuCache.getInstance().tag()
                                .put(R.string.verifyEmail, resp.second!!.data)

                            3 -> KuCache.getInstance().tag()
                                .put(R.string.verifyAccount, resp.second!!.data)
                        }
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiMemberIndexCheckVerifyStatusByVerifyType.getName(), e
                )
            }
    }

    /**
     * Loads the platform-transfer setting for the member's game accounts.
     */
    private fun getPlatformTransferSettingByGameAccountID() {
        apiPlatformTransfer.ApiGetPlatformTransferSettingByGameAccountID()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetPlatformTransferSettingByGameAccountIDResp?>?>? ->
                if (resultPair!!.second != null) {
                    // Stored with setPlatformTransferSetting on KuCache itself rather than under a
                    // tag() key, so readers must use the matching accessor.
                    KuCache.getInstance()
                        .setPlatformTransferSetting(
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetPlatformTransferSettingByGameAccountID.getName(), e
                )
            }
    }

    /**
     * Public so that it can be refreshed outside the warm-up. Error bodies are ignored.
     */
    fun getPlatformTransferMainSetting() {
        apiPlatformTransfer.ApiGetPlatformTransferMainSetting()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetPlatformTransferMainSettingResp?>?>? ->
                if (resultPair!!.second != null) {
                    // Written with KuCache.put directly, not tag().put, under the resource id
                    // named after the API.
                    KuCache.getInstance()
                        .put(R.string.ApiGetPlatformTransferMainSetting, resultPair.second!!.data)
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetPlatformTransferMainSetting.getName(), e
                )
            }
    }

    /**
     * The result also acts as a switch. For example, data true stores true and loads the global
     * deposit bonus setting, while data false stores false and loads the backend-all bonus
     * setting. An error body or a failed request stores true and loads neither bonus setting.
     */
    private fun getIsNewDeposit() {
        apiDeposit.ApiGetIsNewDeposit().done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<Boolean>?>? ->
            if (resultPair!!.second != null) {
                KuCache.getInstance().tag()
                    .put(R.string.ApiGetIsNewDeposit, resultPair.second!!.data)

                // Reads the same data value that was just cached, so the branch taken always
                // matches the stored flag.
                if (resultPair.second!!.data) {
                    getMemberGlobalDepositSettingBonus()
                } else {
                    getMemberDepositBonusSettingBackendAll()
                }
            }
            // Checked independently of second. If a response carried both, the true written here
            // would replace the data value stored above.
            if (resultPair.first != null) {
                KuCache.getInstance().tag().put(R.string.ApiGetIsNewDeposit, true)
            }
        }).fail { e: Throwable? ->
            KuCache.getInstance().tag().put(R.string.ApiGetIsNewDeposit, true)
            // The default true is written before the failure is logged, so readers see a value
            // even when the request never completed.
            Report.addApiFailureLog(
                ApiFailure.ApiGetIsNewDeposit.getName(), e
            )
        }
    }

    /**
     * Caches the member's deposit info by account; errors are ignored and failures logged.
     */
    private fun getMemberDepositInfoByAccountID() {
        apiDeposit.ApiGetMemberDepositInfoByAccountID()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberDepositInfoByAccountIDResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberDepositInfoByAccountID, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberDepositInfoByAccountID.getName(), e
                )
            }
    }

    /**
     * Reached only when getIsNewDeposit returns data true.
     */
    private fun getMemberGlobalDepositSettingBonus() {
        apiDeposit.ApiGetMemberGlobalDepositSettingBonus()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberGlobalDepositSettingBonus, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberGlobalDepositSettingBonus.getName(), e
                )
            }
    }

    /**
     * Reached only when getIsNewDeposit returns data false.
     */
    private fun getMemberDepositBonusSettingBackendAll() {
        apiDeposit.ApiGetMemberDepositBonusSettingBackendAll()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetDepositBounsSettingAllResp?>?>? ->
                if (resultPair!!.second != null) {
                    // The data goes to updateGetMemberGlobalDepositSettingBonus on KuCache rather
                    // than to a tag key, even though it comes from the backend-all endpoint.
                    KuCache.getInstance()
                        .updateGetMemberGlobalDepositSettingBonus(
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberDepositBonusSettingBackendAll.getName(), e
                )
            }
    }

    /**
     * Caches the member's personal backend bonus flag; an error body leaves the key unset.
     */
    private fun getMemberDepositBonusSettingBackendPersonal() {
        apiDeposit.ApiGetMemberDepositBonusSettingBackendPersonal()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<Boolean?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberDepositBonusSettingBackendPersonal,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberDepositBonusSettingBackendPersonal.getName(), e
                )
            }
    }

    /**
     * Caches the deposit level-type setting; only the data path writes anything.
     */
    private fun getMemberGlobalDepositLevelTypeSettingByLevelType() {
        apiCommon.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType.getName(), e
                )
            }
    }

    /**
     * Deposit bank-code list for the configured country and language.
     */
    private fun getBankCodeInfoList() {
        // The request is rebuilt on each call from the CountryID integer resource and the
        // LanguageCode string resource.
        val req = BankCodeInfoListReq(
            AppApplication.applicationContext.resources
                .getInteger(R.integer.CountryID),
            AppApplication.applicationContext.getString(
                R.string.LanguageCode
            )
        )
        apiCommon.ApiGetBankCodeInfoList(req)
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(R.string.ApiGetBankCodeInfoList, resultPair.second!!.data)
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetBankCodeInfoList.getName(), e
                )
            }
    }

    /**
     * Sends the same request body as getBankCodeInfoList to the withdrawal endpoint and caches the
     * result under a separate key.
     */
    private fun getWithdrawalBankCodeInfoList() {
        val req = BankCodeInfoListReq(
            AppApplication.applicationContext.resources
                .getInteger(R.integer.CountryID),
            AppApplication.applicationContext.getString(
                R.string.LanguageCode
            )
        )
        apiCommon.ApiGetWithdrawalBankCodeInfoList(req)
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetWithdrawalBankCodeInfoList, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetWithdrawalBankCodeInfoList.getName(), e
                )
            }
    }

    /**
     * Caches the withdrawal limit and surcharge setting; an error body leaves the previous value
     * in place.
     */
    private fun getMemberWithdrawalLimitSurchargeSetting() {
        apiWithdrawal.ApiGetMemberWithdrawalLimitSurchargeSetting()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalLimitSurchargeSetting,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalLimitSurchargeSetting.getName(), e
                )
            }
    }

    /**
     * Caches the member's withdrawal bank info; only data is stored.
     */
    private fun getMemberWithdrawalBankInfoByAccountID() {
        apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalBankInfoByAccountID,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), e
                )
            }
    }

    /**
     * Caches the withdrawal-password flag together with the account name, as returned by the API.
     */
    private fun getMemberAccountNameWithIsUseWithdrawalPWD() {
        apiMemberInfo.ApiGetMemberAccountNameWithIsUseWithdrawalPWD()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberIsUseWithdrawalPWDResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberAccountNameWithIsUseWithdrawalPWD.getName(), e
                )
            }
    }

    /**
     * Caches the withdrawal level-type setting; errors are ignored and failures logged.
     */
    private fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        apiCommon.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(), e
                )
            }
    }

    /**
     * Caches the crypto wallet setting under ApiGetCryptoCurrencyWalletSetting.
     */
    private fun getCryptoCurrencyWalletSetting() {
        apiWithdrawal.ApiGetCryptoCurrencyWalletSetting()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetCryptoCurrencyWalletSetting, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetCryptoCurrencyWalletSetting.getName(), e
                )
            }
    }

    private fun getCryptoCurrencyRate() {
        // The currency code sent for the rate lookup is fixed to USDT.
        val req =
            GetCryptoCurrencyRateReq("USDT")
        // Only a data body is cached; the rate is not passed on to the activity.
        apiWithdrawal.ApiGetCryptoCurrencyRate(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetCryptoCurrencyRateResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetCryptoCurrencyRate, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetCryptoCurrencyRate.getName(), e
                )
            }
    }

    /**
     * Caches crypto withdrawal info for the account; the error path does nothing.
     */
    private fun getMemberWithdrawalCryptoInfoByAccountID() {
        apiWithdrawal.ApiGetMemberWithdrawalCryptoInfoByAccountID()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalCryptoInfoByAccountID.getName(), e
                )
            }
    }

    /**
     * Caches the crypto withdrawal limit and surcharge setting.
     */
    private fun getMemberWithdrawalCryptoLimitSurchargeSetting() {
        apiWithdrawal.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting.getName(), e
                )
            }
    }

    /**
     * Caches RCoin withdrawal info for the account.
     */
    private fun getMemberWithdrawalRCoinInfoByAccountID() {
        apiWithdrawal.ApiGetMemberWithdrawalRCoinInfoByAccountID()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalRCoinInfoByAccountID.getName(), e
                )
            }
    }

    /**
     * Caches the RCoin limit and surcharge setting under its own key. It reuses the response type
     * of the crypto setting.
     */
    private fun getMemberWithdrawalRCoinLimitSurchargeSetting() {
        apiWithdrawal.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp?>?>? ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting,
                            resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting.getName(), e
                )
            }
    }

    /**
     * Loads a personal setting and files it under a key chosen by the request, not by the
     * response.
     */
    private fun getMemberWithdrawalPersonalSetting(req: GetMemberPersonalSettingReq) {
        apiCommon.ApiGetMemberPersonalSetting(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetMemberPersonalSettingResp?>?>? ->
                if (resultPair!!.second != null) {
                    val data = resultPair.second!!.data
                    // DepositWithdrawalType 1 stores under MemberPersonalSettingForBank, 3 under
                    // MemberPersonalSettingForUSDT, 5 under MemberPersonalSettingForRebate and 6
                    // under MemberPersonalSettingForRCoin. Any other value fetches the data but
                    // discards it.
                    when (req.DepositWithdrawalType) {
                        1 -> KuCache.getInstance().tag()
                            .put(R.string.MemberPersonalSettingForBank, data)

                        3 -> KuCache.getInstance().tag()
                            .put(R.string.MemberPersonalSettingForUSDT, data)

                        5 -> KuCache.getInstance().tag()
                            .put(R.string.MemberPersonalSettingForRebate, data)

                        6 -> KuCache.getInstance().tag()
                            .put(R.string.MemberPersonalSettingForRCoin, data)
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberPersonalSetting.getName(), e
                )
            }
    }

    @Synchronized
    fun getCompetenceAppConfig() {
        if (!canGetCompetenceAppConfigFlag) {
            return
        }
        canGetCompetenceAppConfigFlag = false
        apiAuthorize.ApiGetCompetenceAppConfig()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?>? ->
                if (resultPair!!.first != null) {
                    // Reset before status handling, so a later call can try again even when
                    // handling below ends the session.
                    canGetCompetenceAppConfigFlag = true
                    KuHelper.onApiStatusCode(
                        resultPair.first,
                        activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resp!!.error.code)) {
                            // SC5999 is reported as an ApiResponseException, and the lambda then
                            // returns true to onApiStatusCode.
                            SC5999 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetCompetenceAppConfig.getName(),
                                    ApiResponseException("ApiError", resp)
                                )
                                return@onApiStatusCode true
                            }

                            // The listed session codes stop the check-info timer and return false.
                            // Any other code returns true without further work.
                            TSC4000, SC4000, SC4001, SC4002, SC4004, SC4014 -> {
                                activity()?.closeCheckInfoTimer()
                                return@onApiStatusCode false
                            }

                            else -> return@onApiStatusCode true
                        }
                    }
                }
                // The data path updates KuCache before the closure runs, so the closure can read
                // the new config from the cache.
                if (resultPair.second != null) {
                    canGetCompetenceAppConfigFlag = true
                    KuCache.getInstance()
                        .updateCompetenceAppConfig(
                            resultPair.second!!.data
                        )
                    this.activityCall {
                        // The closure is given the whole result pair, not only the data body.
                        MainActivityPresenterGetCompetenceAppConfigClosure1x2x1(
                            this, resultPair
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                canGetCompetenceAppConfigFlag = true
                Report.addApiFailureLog(
                    ApiFailure.ApiGetCompetenceAppConfig.getName(), e
                )
            }
    }

    /**
     * Timer-driven variant with no flag guard, so calls may overlap. Any error body closes the
     * timer, is logged, and goes to the default onApiStatusCode handling with no per-code lambda.
     */
    fun getCompetenceAppConfigForTimer() {
        apiAuthorize.ApiGetCompetenceAppConfig()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?>? ->
                if (resultPair!!.first != null) {
                    activity()?.closeTimer()
                    Constant.LOGGER.error("getCompetenceAppConfig : closeTimer")
                    KuHelper.onApiStatusCode(resultPair.first, this.activity())
                }
                if (resultPair.second != null) {
                    KuCache.getInstance()
                        .updateCompetenceAppConfig(
                            resultPair.second!!.data
                        )
                    // Unlike the guarded variant, this closure receives only the data body.
                    this.activityCall {
                        MainActivityPresenterGetCompetenceAppConfigForTimerClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetCompetenceAppConfig.getName(), e
                )
            }
    }

    /**
     * Error bodies go to default status handling. Only a data body dispatches MemberSignOutAction,
     * and a failure is passed to onTaskFailure tagged ApiMemberSignOut.
     */
    fun memberSignOut() {
        apiAuthorize.ApiMemberSignOut()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, MemberSignOutResp?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, this.activity())
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MemberSignOutAction(
                            this
                        )()
                    }
                }
            }).fail(FailCallback { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiMemberSignOut, e, this.activity()
                )
            })
    }

    /**
     * Starts the transfer chain. It checks the session, then continues to
     * getMemberBalanceInfoForTransfer whenever the check completes, even after showing the
     * multi-login prompt. If the check itself fails, the failure is logged and the chain stops.
     */
    fun showTransferDialog(game: Game) {
        apiAuthorize.ApiMemberIsAlive()
            .done(DoneCallback { resp: ErrorResp? ->
                val statusCode =
                    if (resp == null || resp.error == null) null else resp.error.code
                // A null resp or a resp without error gives a null code. Any code other than the
                // three listed, including one getEnum cannot map, falls into the empty else.
                when (StatusCode.getEnum(statusCode)) {
                    SC4000, SC4002, SC4010 -> {
                        activity()?.showFastTransferMultiLogin()
                    }

                    else -> {}
                }
                getMemberBalanceInfoForTransfer(game)
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiMemberIsAlive.getName(), e
                )
            }
    }

    /**
     * Second step of the transfer chain: it loads the main wallet and, on success, checks the game
     * account.
     */
    fun getMemberBalanceInfoForTransfer(game: Game) {
        apiMemberInfo.ApiGetMemberBalanceInfo()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
                if (game.hasFreePoint) {
                    getAnchorBalance()
                }
                if (resultPair!!.first != null) {
                    // An error body goes to its own closure; a data body in the same pair is still
                    // processed below.
                    activityCall {
                        MainActivityPresenterGetMemberBalanceInfoForTransferClosure1x1x1(
                            resultPair.first!!, this
                        )()
                    }
                }
                if (resultPair.second != null) {
                    // checkAccount is started before the main balance is cached and shown, so the
                    // account check runs alongside the UI update.
                    checkAccount(game)
                    // Requires data to be non-null; its balanceAmount becomes KuCache's main
                    // wallet balance.
                    KuCache.getInstance()
                        .setMainAccountBalance(resultPair.second!!.data!!.balanceAmount)
                    this.activityCall {
                        MainActivityPresenterGetMemberBalanceInfoForTransferClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }).fail(FailCallback { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberBalanceInfo, e, this.activity()
                )
            })
    }

    /**
     * Third step of the transfer chain. It uses gameType from game.platform and the game's own
     * subGameType, and on success passes the same pair to getBalanceForTransfer.
     */
    private fun checkAccount(game: Game) {
        val platform = game.platform
        val gameType = platform.gameType
        val subGameType = game.subGameType
        val req = GetBalanceReq(gameType, subGameType)
        apiGame.ApiCheckAccount(req)
            .done(DoneCallback { resultPair ->
                if (resultPair!!.first != null) {
                    val statusCode = StatusCode.getEnum(
                        resultPair.first!!.error.code
                    )
                    // A code that getEnum cannot map gives null and is ignored, with no dialog and
                    // no follow-up.
                    if (statusCode != null) {
                        when (statusCode) {
                            // The session codes go to default status handling. Every other known
                            // code goes to a closure that receives the code.
                            SC4000, SC4001, SC4002, SC4004, SC4014 -> KuHelper.onApiStatusCode(
                                resultPair.first,
                                activity()
                            )

                            else -> this.activityCall { MainActivityPresenterCheckAccountClosure1x1x1x1(this, statusCode)() }
                        }
                    }
                }
                // Reached independently of the error branch; only a data body continues the chain.
                if (resultPair.second != null) {
                    getBalanceForTransfer(
                        gameType, subGameType
                    )
                }
            }).fail(FailCallback { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckAccount, e, this.activity()
                )
            })
    }

    /**
     * Each outcome has its own closure: error body, data body and transport failure. A failure is
     * therefore handed to the activity rather than only logged.
     */
    fun getAnchorBalance() {
        apiGame.ApiGetAnchorBalance()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.first != null) {
                    this.activityCall {
                        MainActivityPresenterGetAnchorBalanceClosure1x1x1(
                            this
                        )()
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetAnchorBalanceClosure1x2x1(
                            this, resultPair.second
                        )()
                    }
                }
            }).fail(FailCallback { e: Throwable? ->
                this.activityCall {
                    MainActivityPresenterGetAnchorBalanceClosure2x1(
                        this
                    )()
                }
            })
    }

    /**
     * FT 取狀態
     */
    fun balanceWindowGetPlatformTransferGamesStatus() {
        // Returned statuses are cached first and then passed to a closure, so the cache is current
        // when the closure runs. Error bodies are ignored, and failures are only logged.
        apiPlatformTransfer.ApiGetPlatformTransferGamesStatus()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetPlatformTransferGamesStatus, resultPair.second!!.data
                        )
                    this.activityCall {
                        MainActivityPresenterBalanceWindowGetPlatformTransferGamesStatusClosure1x1x1(
                            this, resultPair.second
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetPlatformTransferGamesStatus.getName(), e
                )
            }
    }

    /**
     * Convenience overload that always passes isMaintain false.
     */
    fun balanceWindowGetBalance(gameType: String, subGameType: String) {
        balanceWindowGetBalance(gameType, subGameType, false)
    }

    /**
     * (遊戲平台餘額) balanceWindow
     */
    fun balanceWindowGetBalance(
        gameType: String,
        subGameType: String,
        isMaintain: Boolean
    ): Promise<Pair<ErrorResp?, DataResp<GetBalanceResp>?>?, Throwable?, Void?> {
        // Returns the same promise it attaches callbacks to. balanceWindowGetAllBalance can
        // therefore wait on several of them, while the per-platform closures here still run for
        // each result.
        val req = GetBalanceReq(gameType, subGameType)
        val deferredObject: Promise<Pair<ErrorResp?, DataResp<GetBalanceResp>?>?, Throwable?, Void?> =
            apiGame.ApiGetBalance(req)
        deferredObject.done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
            if (resultPair!!.first != null) {
                // The error closure gets gameType and subGameType, so it knows which platform the
                // error belongs to.
                this.activityCall {
                    MainActivityPresenterBalanceWindowGetBalanceClosure1x1x1(
                        this, gameType, subGameType, resultPair.first
                    )()
                }
            }
            if (resultPair.second != null) {
                // isMaintain is passed through unchanged to the data closure.
                this.activityCall {
                    MainActivityPresenterBalanceWindowGetBalanceClosure1x2x1(
                        isMaintain, this, gameType, subGameType, resultPair.second!!
                    )()
                }
            }
        }).fail { e: Throwable? ->
            Report.addApiFailureLog(
                ApiFailure.ApiGetBalance.getName(), e
            )
        }
        // Callers get the promise after done and fail are attached, so their own callbacks run
        // after these.
        return deferredObject
    }

    /**
     * An empty gameType moves every game wallet back to main; a non-empty one moves a single
     * platform. Both done paths end the same way: clear the list-balance flag, refresh the top
     * balance if a lobby or web game fragment is current, refresh the main wallet, redraw the
     * balance window and dismiss the loading dialog.
     */
    fun balanceWindowTransferAllBackToMain(gameType: String) {
        // Captured once, and every later block uses this reference. When activity() is null, no
        // request is sent at all.
        val mainActivity = activity() ?: return
        if (gameType.isEmpty()) {
            apiPlatformTransfer.ApiTransferGamesPointToMain()
                .done(
                    DoneCallback { resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp?>?>? ->
                        activityCallAlways {
                            // On the all-games error path, platform statuses are refetched before
                            // the server message is shown. The dialog's listener closes the
                            // balance window when the dialog is dismissed.
                            if (resultPair!!.first != null) {
                                balanceWindowGetPlatformTransferGamesStatus()
                                // No dialog is shown if the error or its message is null, but the
                                // shared tail below still runs.
                                if (resultPair.first!!.error != null && resultPair.first!!.error.message != null) {
                                    KuDialogHelper.showAndBlock(
                                        DialogMessage(
                                            mainActivity,
                                            resultPair.first!!.error.message
                                        )
                                    ) { activity: Activity? ->
                                        val dialog = SimpleMessageDialog(activity)
                                        dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                        dialog
                                    }
                                }
                            }
                            if (resultPair.second != null) {
                                // List balances are cleared before the server's success message is
                                // shown. Requires data to be non-null for the message.
                                mainActivity.balanceWindow?.clearListBalance()
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        mainActivity,
                                        resultPair.second!!.data!!.message
                                    )
                                ) { activity: Activity? ->
                                    val dialog = SimpleMessageDialog(activity)
                                    dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                    dialog
                                }
                            }
                            // Reset on both the error and the success path; the fail handler
                            // resets it as well.
                            mainActivity.balanceWindow?.setClearListBalance(false)
                            val currentFragment = mainActivity.currentFragment
                            // nowSelectedGame's top balance is refetched only when the current
                            // fragment is a GameLobbyFragment or a WebGameFragment.
                            if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                                getBalanceForUpdateTop(mainActivity.nowSelectedGame)
                            }
                            getMemberBalanceInfo()
                            mainActivity.balanceWindow?.notifyDataSetChanged()
                            // Dismissed last, after the follow-up requests are started but before
                            // they finish.
                            KuDialogHelper.dismissLoadingDialog()
                        }
                    }).fail { e: Throwable? ->
                    activityCall {
                        // A failure is reported through onTaskFailure, and the list-balance flag
                        // is reset inside the same activityCall.
                        KuHelper.onTaskFailure(
                            ApiFailure.ApiTransferGamesPointToMain, e, mainActivity
                        )
                        mainActivity.balanceWindow?.setClearListBalance(false)
                    }
                }
        } else {
            // For a single platform, subGameType is sent blank.
            val req = TransferGamesAllPointToMainReq(gameType, "")
            apiPlatformTransfer.ApiTransferGameAllPointToMain(req)
                .done(
                    DoneCallback { resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>? ->
                        activityCallAlways {
                            if (resultPair!!.first != null) {
                                KuHelper.onApiStatusCode(
                                    resultPair.first, mainActivity
                                ) { resp: ErrorResp? ->
                                    when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                                        // Both codes share one message choice. It starts with the
                                        // localized zero-balance text. If the server sent a
                                        // message that differs from that text, it switches to the
                                        // generic transfer-failed text, or to the DDD-specific one
                                        // when gameType equals Platform.DDD.gameType. For example,
                                        // a null message keeps the zero text, while any other
                                        // message on a DDD game gives the DDD failure text. The
                                        // server message itself is never shown here.
                                        SC5999, SC1002 -> {
                                            var message =
                                                mainActivity.getString(R.string.fast_trans_dialog_game_all_to_main_is_zero)
                                            if (resultPair.first!!.error.message != null && resultPair.first!!.error.message != message) {
                                                message =
                                                    if (gameType == Platform.DDD.gameType) mainActivity.getString(
                                                        R.string.fast_trans_dialog_trains_fail_for_ddd
                                                    ) else mainActivity.getString(
                                                        R.string.fast_trans_dialog_trains_fail
                                                    )
                                            }
                                            // Each dialog in this block has a listener that closes
                                            // the balance window when the dialog is dismissed.
                                            KuDialogHelper.showAndBlock(
                                                DialogMessage(mainActivity, message)
                                            ) { activity: Activity? ->
                                                val dialog = SimpleMessageDialog(activity)
                                                dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                                dialog
                                            }
                                            return@onApiStatusCode true
                                        }

                                        // SC1216 shows the fixed system-busy text.
                                        SC1216 -> {
                                            KuDialogHelper.showAndBlock(
                                                DialogMessage(
                                                    mainActivity,
                                                    R.string.fast_trans_dialog_system_busy
                                                )
                                            ) { activity: Activity? ->
                                                val dialog = SimpleMessageDialog(activity)
                                                dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                                dialog
                                            }
                                            return@onApiStatusCode true
                                        }

                                        // SC1217 shows the fixed maintenance text.
                                        SC1217 -> {
                                            KuDialogHelper.showAndBlock(
                                                DialogMessage(
                                                    mainActivity,
                                                    R.string.fast_trans_dialog_maintain
                                                )
                                            ) { activity: Activity? ->
                                                val dialog = SimpleMessageDialog(activity)
                                                dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                                dialog
                                            }
                                            return@onApiStatusCode true
                                        }

                                        // The server message is shown as it is. If it is null,
                                        // nothing is shown but true is still returned.
                                        SC1201, SC1222 -> {
                                            if (resultPair.first!!.error.message != null) {
                                                KuDialogHelper.showAndBlock(
                                                    DialogMessage(
                                                        mainActivity,
                                                        resultPair.first!!.error.message
                                                    )
                                                ) { activity: Activity? ->
                                                    val dialog = SimpleMessageDialog(activity)
                                                    dialog.setListener { mainActivity.balanceWindow?.dismiss() }
                                                    dialog
                                                }
                                            }
                                            return@onApiStatusCode true
                                        }

                                        else -> return@onApiStatusCode false
                                    }
                                }
                            }
                            // Success shows the fixed success string, not the server message. It
                            // then clears this platform's shown balance and fetches it again
                            // through the two-argument overload, with isMaintain false.
                            if (resultPair.second != null) {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        mainActivity,
                                        AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trans_success)
                                    )
                                )
                                mainActivity.balanceWindow?.clearSinglePlatformBalance(gameType)
                                balanceWindowGetBalance(gameType, "")
                            }
                            // Same shared tail as the all-games path, run after either the error
                            // or the success branch.
                            mainActivity.balanceWindow?.setClearListBalance(false)
                            val currentFragment = mainActivity.currentFragment
                            if (currentFragment is GameLobbyFragment || currentFragment is WebGameFragment) {
                                getBalanceForUpdateTop(mainActivity.nowSelectedGame)
                            }
                            getMemberBalanceInfo()
                            mainActivity.balanceWindow?.notifyDataSetChanged()
                            KuDialogHelper.dismissLoadingDialog()
                        }
                    }).fail { e: Throwable? ->
                    activityCall {
                        KuHelper.onTaskFailure(
                            ApiFailure.ApiTransferGameAllPointToMain, e, mainActivity
                        )
                        // Resets the flag on failure here as well, so the balance list is not left
                        // in the clearing state.
                        mainActivity.balanceWindow?.setClearListBalance(false)
                    }
                }
        }
    }

    /**
     * Mirrors getAnchorBalance, but dispatches the balance-window closures: one each for an error
     * body, a data body and a transport failure.
     */
    fun balanceWindowGetAnchorBalance() {
        apiGame.ApiGetAnchorBalance()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.first != null) {
                    this.activityCall {
                        MainActivityPresenterBalanceWindowGetAnchorBalanceClosure1x1x1(
                            this
                        )()
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterBalanceWindowGetAnchorBalanceClosure1x2x1(
                            this, resultPair.second
                        )()
                    }
                }
            }).fail(FailCallback { e: Throwable? ->
                this.activityCall {
                    MainActivityPresenterBalanceWindowGetAnchorBalanceClosure2x1(
                        this
                    )()
                }
            })
    }

    fun submitTransaction(
        fromGameType: String,
        toGameType: String,
        transferAmount: BigDecimal,
        isAutoReTrans: Boolean
    ) {
        // Moves transferAmount from fromGameType to toGameType in a single request.
        val req = PlatformTransferReq(fromGameType, toGameType, transferAmount)
        apiPlatformTransfer.ApiTransferGamePoint(req)
            .done { resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>? ->
                activityCall {
                    // Every resolved response goes to SubmitTransactionAction, whether it holds an
                    // error or data, along with the targets, the amount and isAutoReTrans.
                    SubmitTransactionAction(
                        resultPair!!, this,
                        toGameType, isAutoReTrans, transferAmount, fromGameType
                    )()
                }
            }.fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiTransferGamePoint, e, activity()
                )
            }.always { state: Promise.State?, resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>?, e: Throwable? ->
                activityCall {
                    // always runs after the done callbacks once the promise settles. On success,
                    // SubmitTransactionAction is therefore dispatched before
                    // SubmitTransactionFastTransferAction.
                    SubmitTransactionFastTransferAction(
                        resultPair!!, this
                    )()
                }
            }
    }

    /**
     * Manual transfer of one platform back to main, reported with dialogs rather than through the
     * balance window.
     */
    fun transferGameAllPointToMain(gameType: String, subGameType: String) {
        val req = TransferGamesAllPointToMainReq(gameType, subGameType)
        apiPlatformTransfer.ApiTransferGameAllPointToMain(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            // SC4002 closes the loading dialog before the multi-login prompt, so
                            // the two do not stack.
                            SC4002 -> {
                                KuDialogHelper.dismissLoadingDialog()
                                activity()?.showFastTransferMultiLogin()
                                return@onApiStatusCode true
                            }

                            // Uses the same zero-versus-failed text choice as
                            // balanceWindowTransferAllBackToMain, but the texts come from the
                            // application context, and the dialog has no listener.
                            SC1002 -> {
                                var message =
                                    AppApplication.applicationContext.getString(R.string.fast_trans_dialog_game_all_to_main_is_zero)
                                if (resultPair.first!!.error.message != null && resultPair.first!!.error.message != message) {
                                    message =
                                        if (Platform.DDD.gameType == gameType) AppApplication.applicationContext.getString(
                                            R.string.fast_trans_dialog_trains_fail_for_ddd
                                        ) else AppApplication.applicationContext.getString(
                                            R.string.fast_trans_dialog_trains_fail
                                        )
                                }
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        activity(), message
                                    )
                                )
                                return@onApiStatusCode true
                            }

                            // SC1216 and SC1217 share the busy text here, unlike the
                            // balance-window path, where SC1217 shows the maintenance text.
                            SC1216, SC1217 -> {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        activity(), R.string.fast_trans_dialog_system_busy
                                    )
                                )
                                return@onApiStatusCode true
                            }

                            SC1201 -> {
                                // The server message is passed on, and the activity both shows it
                                // and closes the fast-transfer panel.
                                activity()?.showDialogAndCloseRlFastTrans(resultPair.first!!.error.message)
                                return@onApiStatusCode true
                            }

                            else -> {}
                        }
                        // Reached only from the empty else branch; every handled branch returns
                        // earlier.
                        false
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        TransferGameAllPointToMainAction(
                            this, resultPair.second!!
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiTransferGameAllPointToMain, e, activity()
                )
            }
    }

    /**
     * Automatic variant of the single-platform transfer; it shows no dialog of its own for any
     * code.
     */
    fun transferGamesAllPointToMainForAuto(gameType: String, subGameType: String) {
        val req = TransferGamesAllPointToMainReq(gameType, subGameType)
        apiPlatformTransfer.ApiTransferGameAllPointToMain(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<PlatformTransferResp>?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            // A code getEnum cannot map returns true with no other step.
                            null -> return@onApiStatusCode true
                            TSC4000, SC4000, SC4001, SC4002, SC4004, SC4014 -> return@onApiStatusCode false
                            else -> {
                                // Any other known code still refreshes the main wallet before
                                // returning true.
                                getMemberBalanceInfo()
                                return@onApiStatusCode true
                            }
                        }
                    }
                }
                if (resultPair.second != null) {
                    getMemberBalanceInfo()
                    val mainActivity = activity()
                    // The platform balance is refetched only when the balance window exists and is
                    // showing, with isMaintain false.
                    if (mainActivity?.balanceWindow != null && mainActivity.balanceWindow!!.isShowing) {
                        balanceWindowGetBalance(gameType, subGameType)
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiTransferGameAllPointToMain.getName(), e
                )
            }
    }

    /**
     * Checks whether a new complaint may be filed. Errors go to default handling, and the boolean
     * data goes to a closure.
     */
    fun checkIsCanComplaint() {
        apiCustomer.ApiCheckAllowNewComplaint()
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<Boolean>?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity())
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterCheckIsCanComplaintClosure1x2x1(
                            resultPair.second!!, this
                        )()
                    }
                }
            }).fail(FailCallback { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckAllowNewComplaint, e, activity()
                )
            })
    }

    /**
     * Guarded by canGetLoggedInInfoFlag in the same way getCompetenceAppConfig is guarded by its
     * own flag.
     */
    @Synchronized
    fun getLoggedInInfo() {
        if (!canGetLoggedInInfoFlag) {
            return
        }
        canGetLoggedInInfoFlag = false
        apiMemberInfo.ApiGetLoggedinInfo()
            .done { resultPair: Pair<ErrorResp?, GetLoggedInInfoResp?>? ->
                if (resultPair!!.first != null) {
                    // The flag is reset before status handling, so a later call can retry after an
                    // error body.
                    canGetLoggedInInfoFlag = true
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            // Session codes stop the check-info timer and return false. Among the
                            // paths in this method, only these codes leave the timer stopped.
                            TSC4000, SC4000, SC4001, SC4002, SC4004, SC4014 -> {
                                activity()?.closeCheckInfoTimer()
                                return@onApiStatusCode false
                            }

                            // SC5999 is reported and then handled like any other code: the
                            // logged-in loading is dismissed and the check-info timer is
                            // restarted.
                            SC5999 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetLoggedinInfo.getName(),
                                    ApiResponseException("ApiError", resp)
                                )
                                activity()?.dismissLoggedInLoading()
                                activity()?.startCheckInfoTimer()
                                return@onApiStatusCode true
                            }

                            else -> {
                                activity()?.dismissLoggedInLoading()
                                activity()?.startCheckInfoTimer()
                                return@onApiStatusCode true
                            }
                        }
                    }
                }
                if (resultPair.second != null) {
                    canGetLoggedInInfoFlag = true
                    // The cache is updated before the closure runs, so getLoggedInInfoResp sees
                    // the new data afterwards.
                    KuCache.getInstance().updateLoggedInInfo(resultPair.second!!.data)
                    this.activityCall {
                        MainActivityPresenterGetLoggedInInfoClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }.fail { e: Throwable? ->
                canGetLoggedInInfoFlag = true
                Report.addApiFailureLog(
                    ApiFailure.ApiGetLoggedinInfo.getName(), e
                )
                // A transport failure also dismisses the loading and restarts the check-info timer
                // after logging.
                activity()?.dismissLoggedInLoading()
                activity()?.startCheckInfoTimer()
            }
    }

    /**
     * Returns the cached logged-in info at once, read a single time at entry; any fetch started
     * here changes KuCache later and never the returned value. With needRefresh true and a
     * placeholder in the cache, two requests run: the guarded one and an unguarded refresh.
     */
    fun getLoggedInInfoResp(
        needRefresh: Boolean,
        function1: Function1<GetLoggedInInfoResp?, Void?>
    ): GetLoggedInInfoResp? {
        val loggedInInfo = KuCache.getInstance().loggedInInfo
        // state 1 marks a placeholder entry that still has to be fetched
        val isFake = loggedInInfo.state == 1
        Constant.LOGGER.debug(
            "null check wrapper.:{} state:{}",
            loggedInInfo.`object` == null,
            if (isFake) "fake" else "notFake"
        )
        if (isFake) {
            // Goes through the flag guard, so no second request is sent while one is already in
            // flight.
            getLoggedInInfo()
        }

        if (needRefresh) {
            // This refresh ignores canGetLoggedInInfoFlag. function1 is called only when the
            // refresh returns a data body; an error body or a failure never reaches it.
            apiMemberInfo.ApiGetLoggedinInfo()
                .done { resultPair: Pair<ErrorResp?, GetLoggedInInfoResp?>? ->
                    if (resultPair!!.second != null) {
                        // update cache data first
                        KuCache.getInstance().updateLoggedInInfo(resultPair.second!!.data)
                        // then callback will return the data base on newest data.
                        try {
                            function1.call(resultPair.second!!.data)
                        } catch (t: Throwable) {
                            // Keeps an exception thrown by the caller's callback inside this
                            // block, logged at debug level.
                            Constant.LOGGER.debug("Callback error.", t)
                        }
                    }
                }
        }

        return loggedInInfo.`object`
    }

    /**
     * SC1002 and TSC5999 are reported as ApiResponseException and return true; other codes return
     * false. A data body goes to GetNotifyMessageUnreadCountAction.
     */
    fun getNotifyMessageUnreadCount() {
        apiMessage.ApiGetNotifyMessageUnreadCount()
            .done { resultPair: Pair<ErrorResp?, GetNotifyMessageUnreadCountResp?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            SC1002, TSC5999 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetNotifyMessageUnreadCount.getName(),
                                    ApiResponseException("ApiError", resp)
                                )
                                return@onApiStatusCode true
                            }

                            else -> return@onApiStatusCode false
                        }
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        GetNotifyMessageUnreadCountAction(
                            this, resultPair.second!!
                        )()
                    }
                }
            }.fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetNotifyMessageUnreadCount.getName(), e
                )
            }
    }

    /**
     * Only a data body is used; an error body is dropped silently.
     */
    fun getBlackList() {
        apiGame.ApiGetBlackGameList()
            .done { resultPair: Pair<ErrorResp?, BlackListResp?>? ->
                if (resultPair!!.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetBlackListClosure1x1x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }.fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetBlackGameList.getName(), e
                )
            }
    }

    /**
     * Only SC1002 is reported, returning true; every other code returns false. A data body goes to
     * a closure.
     */
    fun getGiftEventSettingByAccountID() {
        apiEvents.ApiGetGiftEventSettingByAccountID()
            .done { resultPair: Pair<ErrorResp?, GetGiftEventSettingByAccountIDResp?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()) { resp: ErrorResp? ->
                        val statusCode =
                            StatusCode.getEnum(resultPair.first!!.error.code)
                        when (statusCode) {
                            SC1002 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetGiftEventSettingByAccountID.getName(),
                                    ApiResponseException("ApiError", resp)
                                )
                                return@onApiStatusCode true
                            }

                            else -> return@onApiStatusCode false
                        }
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetGiftEventSettingByAccountIDClosure1x2x1(
                            resultPair.second!!, this
                        )()
                    }
                }
            }.fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetGiftEventSettingByAccountID.getName(), e
                )
            }
    }

    /**
     * 取會員flag是否可用遊戲
     *
     * @param isAllMaintain 壞掉的平台
     */
    fun getMemberPlatfromTransferSwitch(isAllMaintain: Boolean) {
        // isAllMaintain is not sent to the server; it is passed through to the closure together
        // with the data.
        apiMemberInfo.ApiGetMemberPlatfromTransferSwitch()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetMemberPlatfromTransferSwitchClosure1x1x1(
                            resultPair.second, this, isAllMaintain
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberPlatfromTransferSwitch.getName(), e
                )
            }
    }

    /**
     * Main wallet refresh used after transfers and balance-window actions.
     */
    fun getMemberBalanceInfo() {
        apiMemberInfo.ApiGetMemberBalanceInfo()
            .done { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            // Session codes return false. SC4015 shows a zero main balance
                            // labelled ApiGetMainBalance with the flag true. Any other code
                            // returns true with no display change.
                            TSC4000, SC4000, SC4001, SC4002, SC4004, SC4014 -> return@onApiStatusCode false
                            SC4015 -> {
                                val mainActivity = activity()
                                if (mainActivity != null) {
                                    mainActivity.updateDisplayPoint(
                                        "ApiGetMainBalance",
                                        BigDecimal.ZERO,
                                        true
                                    )
                                }
                                return@onApiStatusCode true
                            }

                            else -> return@onApiStatusCode true
                        }
                    }
                }
                // Requires data to be non-null. KuCache's main balance is set before the closure
                // runs.
                if (resultPair.second != null) {
                    // 主錢包餘額
                    KuCache.getInstance().setMainAccountBalance(
                        resultPair.second!!.data!!.balanceAmount
                    )
                    this.activityCall {
                        MainActivityPresenterGetMemberBalanceInfoClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }
            .fail { e: Throwable? ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberBalanceInfo.getName(), e)
            }
    }

    /**
     * Timer variant of getMemberBalanceInfo. Session codes also close the timer, and the SC4015
     * zero display is labelled ApiGetMemberBalanceInfoForTimer.
     */
    fun getMemberBalanceInfoForTimer() {
        apiMemberInfo.ApiGetMemberBalanceInfo()
            .done { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
                if (resultPair!!.first != null) {
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            TSC4000, SC4000, SC4001, SC4002, SC4004, SC4014 -> {
                                activity()?.closeTimer()
                                return@onApiStatusCode false
                            }

                            SC4015 -> {
                                activity()?.updateDisplayPoint(
                                    "ApiGetMemberBalanceInfoForTimer",
                                    BigDecimal(0),
                                    true
                                )
                                return@onApiStatusCode true
                            }

                            else -> return@onApiStatusCode true
                        }
                    }
                }
                if (resultPair.second != null) {
                    // 主錢包餘額
                    KuCache.getInstance().setMainAccountBalance(
                        resultPair.second!!.data!!.balanceAmount
                    )
                    this.activityCall {
                        MainActivityPresenterGetMemberBalanceInfoForTimerClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }
            .fail { e: Throwable? ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberBalanceInfo.getName(), e)
            }
    }

    /**
     * Fetches the balance of the selected game's platform for the top display. An error body goes
     * to a closure that is given only the presenter.
     */
    fun getBalanceForUpdateTop(game: Game) {
        val gameType = game.platform.gameType
        val subGameType = game.subGameType
        val req = GetBalanceReq(gameType, subGameType)
        apiGame.ApiGetBalance(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
                if (resultPair!!.first != null) {
                    this.activityCall {
                        MainActivityPresenterGetBalanceForUpdateTopClosure1x1x1(
                            this
                        )()
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetBalanceForUpdateTopClosure1x2x1(
                            this, resultPair.second!!
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetBalance.getName(), e
                )
            }
    }

    /**
     * Last step of the transfer chain. A transport failure goes to a closure with the throwable,
     * which must not be null.
     */
    fun getBalanceForTransfer(gameType: String, subGameType: String) {
        val req = GetBalanceReq(gameType, subGameType)
        apiGame.ApiGetBalance(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>? ->
                if (resultPair!!.first != null) {
                    // A code getEnum cannot map returns false before the when is reached.
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        val statusCode =
                            StatusCode.getEnum(resultPair.first!!.error.code)
                                ?: return@onApiStatusCode false

                        when (statusCode) {
                            // SC1201, SC1203, SC1208 and SC1302 go to the same closure with the
                            // code, while SC1300 and SC1301 go to a different closure without it.
                            // Other codes return false.
                            SC1201, SC1203, SC1208 -> {
                                activityCall {
                                    MainActivityPresenterGetBalanceForTransferClosure1x1x1x2(
                                        this, statusCode
                                    )()
                                }
                                return@onApiStatusCode true
                            }

                            SC1300, SC1301 -> {
                                activityCall {
                                    MainActivityPresenterGetBalanceForTransferClosure1x1x1x1(
                                        this
                                    )()
                                }
                                return@onApiStatusCode true
                            }

                            SC1302 -> {
                                activityCall {
                                    MainActivityPresenterGetBalanceForTransferClosure1x1x1x2(
                                        this, statusCode
                                    )()
                                }
                                return@onApiStatusCode true
                            }

                            else -> return@onApiStatusCode false
                        }
                    }
                }
                // The data closure gets gameType, so it can tell which platform the balance
                // belongs to.
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetBalanceForTransferClosure1x2x1(
                            this, resultPair.second!!, gameType
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                this.activityCall {
                    MainActivityPresenterGetBalanceForTransferClosure2x1(
                        this, e!!
                    )()
                }
            }
    }

    /**
     * Checks whether transactions for gameType are under maintenance. The whole result pair goes
     * to a closure whether it holds an error or data, and a failure goes to a second closure.
     */
    fun checkPlatformTransactionMaintainSettingEnable(gameType: String) {
        val req = CheckPlatformTransactionMaintainSettingEnableReq(gameType)
        apiGame.ApiCheckPlatformTransactionMaintainSettingEnable(req)
            .done(
                DoneCallback { resultPair: Pair<ErrorResp?, DataMessageResp?>? ->
                    this.activityCall {
                        MainActivityPresenterCheckPlatformTransactionMaintainSettingEnableClosure1x1(
                            resultPair!!, this, gameType
                        )()
                    }
                })
            .fail { e: Throwable? ->
                this.activityCall {
                    MainActivityPresenterCheckPlatformTransactionMaintainSettingEnableClosure2x1(
                        this, e
                    )()
                }
            }
    }

    /**
     * Same check as checkPlatformTransactionMaintainSettingEnable, for a lobby entry. The closure
     * also receives the game, and a failure goes to onTaskFailure instead of a closure.
     */
    fun checkPlatformTransactionForLobby(game: Game) {
        val gameType = game.platform.gameType
        val req = CheckPlatformTransactionMaintainSettingEnableReq(gameType)
        apiGame.ApiCheckPlatformTransactionMaintainSettingEnable(req)
            .done(DoneCallback { resultPair: Pair<ErrorResp, DataMessageResp>? ->
                this.activityCall {
                    MainActivityPresenterCheckPlatformTransactionForLobbyClosure1x1(
                        resultPair!!, this, gameType, game
                    )()
                }
            }).fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckPlatformTransactionMaintainSettingEnable,
                    e,
                    activity()
                )
            }
    }

    /**
     * Fetches every platform in serviceArray in parallel and runs one combined closure once all of
     * them resolve. Each platform's own closure from balanceWindowGetBalance still runs as its
     * result arrives. For example, three items give three requests, three per-platform closures
     * and then one combined closure.
     */
    fun balanceWindowGetAllBalance(serviceArray: ArrayList<TransferItem>) {
        // The deferred manager runs on JobManager's executor service, which must not be null.
        val deferredManager: DeferredManager =
            DefaultDeferredManager(JobManager.getService()!!)
        val mutateTasks: MutableList<Promise<Pair<ErrorResp?, DataResp<GetBalanceResp>?>?, Throwable?, Void?>> =
            ArrayList<Promise<Pair<ErrorResp?, DataResp<GetBalanceResp>?>?, Throwable?, Void?>>()
        for (transferItem in serviceArray) {
            // Each platform is queried with a blank subGameType and its own isMaintain value.
            val gameType = transferItem.gameType
            mutateTasks.add(
                balanceWindowGetBalance(
                    gameType,
                    "",
                    transferItem.isMaintain
                )
            )
        }

        // Only a done callback is attached, so the combined closure runs only when every request
        // resolves.
        deferredManager.`when`(mutateTasks)
            .done { multipleResults: MultipleResults? ->
                this.activityCall {
                    MainActivityPresenterBalanceWindowGetAllBalanceClosure1x1(
                        this
                    )()
                }
            }
    }

    /**
     * Loads a slider captcha image. An error body or a failure goes to getSliderCaptchaImageError,
     * and a data body goes to SliderCaptchaImageAction.
     */
    fun getSliderCaptchaImage(req: GetSliderCaptchaImageReq) {
        apiVerify.ApiGetSliderCaptchaImage(req)
            .done { resultPair ->
                if (resultPair!!.first != null) {
                    getSliderCaptchaImageError(resultPair.first)
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        SliderCaptchaImageAction(
                            this, resultPair.second
                        )()
                    }
                }
            }
            .fail { e: Throwable? -> getSliderCaptchaImageError(null) }
    }

    /**
     * memberSignInReq is not sent with the captcha check. It travels to the success closure so
     * that sign-in can continue from there.
     */
    fun checkSliderCaptcha(
        req: CheckSliderCaptchaReq,
        memberSignInReq: MemberSignInReq
    ) {
        apiVerify.ApiCheckSliderCaptcha(req).done { resultPair: Pair<ErrorResp?, DataMessageResp?>? ->
            if (resultPair!!.first != null) {
                this.activityCall {
                    MainActivityPresenterCheckSliderCaptchaClosure1x1x1(
                        this
                    )()
                }
            }
            // Error and data are checked separately, so each closure runs when its part of the
            // pair is present.
            if (resultPair.second != null) {
                this.activityCall {
                    MainActivityPresenterCheckSliderCaptchaClosure1x2x1(
                        this, resultPair.second!!, memberSignInReq
                    )()
                }
            }
        }
            .fail { e: Throwable? ->
                KuDialogHelper.showAndBlock(
                    DialogMessage(
                        activity(),
                        AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " #" + ApiFailure.ApiCheckSliderCaptcha.code
                    ),
                    MainActivityPresenterCheckSliderCaptchaClosure2x1(this)
                )
            }
    }

    /**
     * Same request as getSliderCaptchaImage, and shares its error handling. isLoginError goes to
     * SecurityCaptchaImageAction.
     */
    fun getSecurityCaptchaImage(
        req: GetSliderCaptchaImageReq,
        isLoginError: Boolean
    ) {
        apiVerify.ApiGetSliderCaptchaImage(req)
            .done { resultPair ->
                if (resultPair!!.first != null) {
                    getSliderCaptchaImageError(resultPair.first)
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        SecurityCaptchaImageAction(
                            this, resultPair.second, isLoginError
                        )()
                    }
                }
            }.fail { e: Throwable? -> getSliderCaptchaImageError(null) }
    }

    /**
     * Security variant of the captcha check. A failure goes to onTaskFailure instead of the
     * timeout dialog used by checkSliderCaptcha.
     */
    fun checkSecurityCaptcha(req: CheckSliderCaptchaReq) {
        apiVerify.ApiCheckSliderCaptcha(req).done { resultPair: Pair<ErrorResp?, DataMessageResp?>? ->
            if (resultPair!!.first != null) {
                this.activityCall {
                    MainActivityPresenterCheckSecurityCaptchaClosure1x1x1(
                        this
                    )()
                }
            }
            if (resultPair.second != null) {
                this.activityCall {
                    MainActivityPresenterCheckSecurityCaptchaClosure1x2x1(
                        this, resultPair.second!!
                    )()
                }
            }
        }
            .fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckSliderCaptcha, e, activity()
                )
            }
    }

    /**
     * Shared error handler for both captcha image requests. A non-null ErrorResp goes to an
     * action. A null one, meaning a transport failure, shows the timeout text with the code
     * appended after " #", for example "<timeout text> #<ApiGetSliderCaptchaImage code>".
     */
    private fun getSliderCaptchaImageError(resp: ErrorResp?) {
        if (resp != null) {
            this.activityCall {
                SliderCaptchaImageErrorAction(
                    resp, resp, this
                )()
            }
        }
        if (resp == null) {
            KuDialogHelper.showAndBlock(
                DialogMessage(
                    activity(),
                    AppApplication.applicationContext.getString(R.string.dialog_api_timeout) + " #" + ApiFailure.ApiGetSliderCaptchaImage.code
                )
            ) { activity: Activity? ->
                val dialog = SimpleMessageDialog(activity)
                // Dismissing the timeout dialog signs the member out through the activity.
                dialog.setListener {
                    activityCall {
                        this.activity()?.memberSignOut()
                    }
                }
                dialog
            }
        }
    }

    /**
     * Verifies the protection cypher for a game's lobby. An error body dispatches the protected
     * action and a data body the pass action. A failure is reported and then also dispatches the
     * fallback action.
     */
    fun verifyLobbyProtectCypher(game: Game) {
        var cypher: String = ""
        // The cypher is looked up under the game's serviceID plus "_cypher".
        val cypherEntity =
            KuCache.getInstance().get<Any>(game.serviceID + "_cypher")
        // If the cache entry holds no object, the cypher is sent blank.
        if (cypherEntity.`object` != null) {
            cypher = cypherEntity.`object`.toString()
        }

        val req = VerifyLobbyProtectCypherReq(
            cypher,
            game.platform.gameType, game.subGameType
        )
        apiGame.ApiVerifyLobbyProtectCypher(req)
            .done { resultPair: Pair<ErrorResp?, DataMessageResp?>? ->
                if (resultPair!!.first != null) {
                    this.activityCall {
                        VerifyLobbyProtectCypherProtectedAction(
                            this, game
                        )()
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        VerifyLobbyProtectCypherPassAction(
                            this, game
                        )()
                    }
                }
            }.fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiVerifyLobbyProtectCypher,
                    e,
                    activity()
                )
                // Runs after onTaskFailure, so a failure both reports and falls back.
                this.activityCall {
                    VerifyLobbyProtectCypherFallbackAction(
                        this, game
                    )()
                }
            }
    }

    /**
     * 取得分線登入開關
     */
    fun getPlatformCinemaAccessSettingGetAll() {
        // Only a data body is cached; error bodies are ignored and failures logged.
        apiGame.ApiGetPlatformCinemaAccessSettingGetAll()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.second != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetPlatformCinemaAccessSettingGetAll, resultPair.second!!.data
                        )
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetPlatformCinemaAccessSettingGetAll.getName(), e
                )
            }
    }

    fun getAllPlatformAccessRule() {
        apiGame.ApiGetAllPlatformAccessRule()
            .done(DoneCallback { resultPair ->
                if (resultPair!!.first != null) {
                    // SC1002 and SC1003 are reported using resultPair.first and return true; other
                    // codes return false. A data body goes to a closure.
                    KuHelper.onApiStatusCode(resultPair.first, activity()
                    ) { resp: ErrorResp? ->
                        return@onApiStatusCode when (StatusCode.getEnum(resultPair.first!!.error.code)) {
                            SC1002, SC1003 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetAllPlatformAccessRule.getName(),
                                    ApiResponseException("ApiError", resultPair.first)
                                )
                                true
                            }

                            else -> false
                        }
                    }
                }
                if (resultPair.second != null) {
                    this.activityCall {
                        MainActivityPresenterGetAllPlatformAccessRuleClosure1x2x1(
                            this, resultPair.second
                        )()
                    }
                }
            }).fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetAllPlatformAccessRule.getName(), e
                )
            }
    }

    /**
     * 取得返水提款限制
     */
    fun getRebateWithdrawalSetting() {
        apiWithdrawal.ApiGetRebateWithdrawalSetting()
            .done { resultPair ->
                if (resultPair!!.first != null) {
                    // Error bodies go to default status handling with no per-code lambda.
                    KuHelper.onApiStatusCode(resultPair.first, this.activity())
                }
                // Stored under WithdrawalRebateSetting, a key that is not named after the API,
                // unlike most keys in this class.
                if (resultPair.second != null) {
                    KuCache.getInstance().tag()
                        .put(R.string.WithdrawalRebateSetting, resultPair.second!!.data)
                }
            }.fail(FailCallback { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetRebateWithdrawalSetting.getName(), e
                )
            })
    }
}
