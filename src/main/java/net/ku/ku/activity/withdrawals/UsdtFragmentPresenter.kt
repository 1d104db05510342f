/*
 * Loads and submits USDT crypto withdrawal data for UsdtFragment through promise-based API helpers
 * that share one BaseModel. start() shows either the ready view or a loading dialog, clears the
 * shared withdrawalsList, fires seven setting and rate requests that each append a piped promise,
 * and finally waits on that list in getWithdrawalsData. Most piped handlers store successful data
 * in KuCache's tag map under a string-resource key, and pass error halves to closures run on the
 * main thread. Single-shot actions such as deleting a wallet, checking surcharge or rate, and
 * creating a withdrawal are not collected and report their own outcomes.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import androidx.core.util.Pair

import java.math.BigDecimal
import java.util.ArrayList


import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.UsdtFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogDigiPayReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp
import net.ku.ku.data.api.response.GetCryptoCurrencyWalletSettingResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoLimitSurchargeSettingResp
import net.ku.ku.data.api.response.GetWithdrawalGasFeeSettingResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

/**
 * Results reach the view through fragment(), which can return null, so every closure is handed
 * this presenter rather than a fixed view reference.
 */
class UsdtFragmentPresenter(fragment: UsdtFragment) : FragmentPresenter<UsdtFragment>(fragment) {

    /**
     * Promises from the startup fetchers; null until start() first runs, so a fetcher called
     * before then still sends its request but is not added to any combined wait.
     */
    private var withdrawalsList: ArrayList<Promise<ErrorResp, Throwable, Void>>? = null
    /**
     * Shared by all six API helpers built in init, so every request from this presenter goes
     * through the same model instance.
     */
    private val baseModel = BaseModel()
    private var apiCommon: BasePresenter.ApiCommon
    private var apiAnnouncement: BasePresenter.ApiAnnouncement
    private var apiMemberInfo: BasePresenter.ApiMemberInfo
    private var apiWithdrawal: BasePresenter.ApiWithdrawal
    private var apiVerify: BasePresenter.ApiVerify
    private val apiDeposit: BasePresenter.ApiDeposit

    init {
        // Language code read from the app's string resources; only the member-info and verify
        // helpers take it.
        val langString = AppApplication.applicationContext.getString(R.string.LanguageCode)
        apiCommon = BasePresenter.ApiCommon(baseModel)
        apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
        apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, langString)
        apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
        apiVerify = BasePresenter.ApiVerify(baseModel, langString)
        apiDeposit = BasePresenter.ApiDeposit(baseModel)
    }

    /**
     * Entry point for loading the screen; the fetchers below depend on it having created and
     * cleared withdrawalsList first.
     */
    fun start() {
        if (withdrawalsList == null) {
            withdrawalsList = ArrayList()
        }
        // When KuCache already holds the crypto withdrawal data, the view is updated from it at
        // once instead of blocking with a loading dialog; the requests below run in both cases.
        if (KuCache.getInstance().withdrawalsCryptoIsReady()) {
            fragment()?.updateView(true)
        } else {
            KuDialogHelper.showLoadingDialog()
        }
        // Clearing drops promises from an earlier start() so the combined wait covers only this
        // round of requests.
        withdrawalsList?.clear()
        getCryptoCurrencyWalletSetting()
        getCryptoCurrencyRate()
        getMemberWithdrawalCryptoInfoByAccountID()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        getMemberWithdrawalCryptoLimitSurchargeSetting()
        getMemberPersonalSetting(GetMemberPersonalSettingReq(3))
        getWithdrawalGasFeeSetting()
        // Must stay last: the combined wait is built from the list as it is at this moment, so a
        // fetcher added after this call would not be awaited.
        getWithdrawalsData()
    }

    // Waits until every queued request has settled, then reports on the main thread.
    private fun getWithdrawalsData() {
        // Captured before the async work and handed to every main-thread callback, tying the
        // result to the session in effect when this call began.
        val startActionSession = wrapper.session
        // Runs on JobManager's executor; done fires only after all listed promises resolve and
        // ignores their results, while fail fires on a rejection and forwards that single reject
        // value.
        DefaultDeferredManager(JobManager.getService())
                .`when`(withdrawalsList)
                .done { results ->
                    runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWithdrawalsDataClosure1x1(this), startActionSession)
                }
                .fail { oneReject ->
                    runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWithdrawalsDataClosure2x1(oneReject, this), startActionSession)
                }
    }

    fun getCryptoCurrencyWalletSetting() {
        val startActionSession = wrapper.session
        // The API promise resolves with a Pair whose first half is an error response and second
        // the data; either may be null, and each non-null half is handled on its own.
        val errorRespPromise = apiWithdrawal.ApiGetCryptoCurrencyWalletSetting()
        val promise = errorRespPromise.pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetCryptoCurrencyWalletSettingResp>>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure1x1(this, it), startActionSession)
            }
            if (it.second != null) {
                // Unlike the other startup fetchers, the wallet list goes straight to a
                // main-thread closure rather than into KuCache.
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure1x2(it), startActionSession)
            }
            // pipe replaces the resolved pair with the promise built from the error half, and that
            // new promise is what getWithdrawalsData waits on.
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            // A rejected request passes its throwable to the closure along with this presenter.
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetCryptoCurrencyWalletSettingPromiseClosure2x1(it, this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }

    fun getCryptoCurrencyRate() {
        val startActionSession = wrapper.session

        // The rate is requested for the fixed currency code USDT.
        val errorRespPromise = apiWithdrawal.ApiGetCryptoCurrencyRate(GetCryptoCurrencyRateReq("USDT"))
        val promise = errorRespPromise.pipe(DonePipe<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetCryptoCurrencyRatePromiseClosure1x1(this, it), startActionSession)
            }
            if (it.second != null) {
                // Data is cached with a string-resource id as key, so readers of KuCache must use
                // the same R.string id to find it.
                KuCache.getInstance().tag().put(R.string.ApiWithdrawalGetCryptoCurrencyRate, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetCryptoCurrencyRatePromiseClosure2x1(it, this), startActionSession)
        }

        withdrawalsList?.add(promise)
    }

    fun getMemberWithdrawalCryptoInfoByAccountID() {
        val startActionSession = wrapper.session

        val errorRespPromise = apiWithdrawal.ApiGetMemberWithdrawalCryptoInfoByAccountID()
        val promise = errorRespPromise.pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                // Only the error response, not the whole pair, is given to the closure.
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDPromiseClosure1x1x1(this, it.first!!), startActionSession)
            }
            if (it.second != null) {
                KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalCryptoInfoByAccountID, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            // Transport failures are logged under the API's failure name before the view is
            // notified; the throwable itself is not passed to the closure.
            Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalCryptoInfoByAccountID.getName(), it)
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDPromiseClosure2x1(this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }

    fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        val startActionSession = wrapper.session
        val errorRespPromise = apiCommon.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        val promise = errorRespPromise.pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1x1(this, it.first!!), startActionSession)
            }
            if (it.second != null) {
                // Cached under its own R.string key, following the same pattern as the other
                // startup fetchers.
                KuCache.getInstance().tag().put(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            Report.addApiFailureLog(ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(), it)
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }

    /**
     * Not part of start(): its promise is not added to withdrawalsList, and a failure is only
     * logged, with no callback to the view.
     */
    fun getWalletIsDeleteSetting() {
        val startActionSession = wrapper.session
        apiWithdrawal.ApiGetWalletIsDeleteSetting().done {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWalletIsDeleteSettingClosure1x1x1(it.first!!, this), startActionSession)
            }
            if (it.second != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWalletIsDeleteSettingClosure1x2x1(this, it.second!!), startActionSession)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiGetWalletIsDeleteSetting.getName(), it)
        }
    }

    /**
     * Like getWalletIsDeleteSetting, this stands alone: results go to closures, and a failure is
     * only logged for reporting.
     */
    fun deleteMemberWithdrawalCryptoInfo(req: DeleteMemberWithdrawalCryptoInfoReq) {
        val startActionSession = wrapper.session
        apiWithdrawal.ApiDeleteMemberWithdrawalCryptoInfo(req).done {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterDeleteMemberWithdrawalCryptoInfoClosure1x1x1(it.first!!, this), startActionSession)
            }
            if (it.second != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterDeleteMemberWithdrawalCryptoInfoClosure1x2x1(this, it.second!!), startActionSession)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiDeleteMemberWithdrawalCryptoInfo.getName(), it)
        }
    }

    fun getMemberWithdrawalCryptoLimitSurchargeSetting() {
        val startActionSession = wrapper.session
        val resp = apiWithdrawal.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting()
        val promise = resp.pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberWithdrawalCryptoLimitSurchargeSettingPromiseClosure1x1x1(this, it.first!!), startActionSession)
            }
            if (it.second != null) {
                // The limit and surcharge setting is stored for later reads rather than pushed to
                // the view here.
                KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalCryptoLimitSurchargeSetting.getName(), it)
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberWithdrawalCryptoLimitSurchargeSettingPromiseClosure2x1(this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }

    fun getMemberPersonalSetting(req: GetMemberPersonalSettingReq) {
        val startActionSession = wrapper.session
        val resp = apiCommon.ApiGetMemberPersonalSetting(req)
        val promise = resp.pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberPersonalSettingPromiseClosure1x1x1(this, it.first!!), startActionSession)
            }
            if (it.second != null) {
                // Stored under a key tied to USDT rather than to the API name, so other screens
                // reading personal settings use a different entry.
                KuCache.getInstance().tag().put(R.string.MemberPersonalSettingForUSDT, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            Report.addApiFailureLog(ApiFailure.ApiGetMemberPersonalSetting.getName(), it)
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }

    /**
     * The request object is forwarded to the success closure so it can act on the same input;
     * failures go to KuHelper.onTaskFailure with the current fragment instead of being logged
     * here.
     */
    fun checkSurchargeAndIsOverWithdrawalCryptoAmount(req: CheckSurchargeAndIsOverWithdrawalCryptoAmountReq) {
        val startActionSession = wrapper.session
        apiWithdrawal.ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount(req).done {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterCheckSurchargeAndIsOverWithdrawalCryptoAmountClosure1x1x1(it.first!!, this), startActionSession)
            }
            if (it.second != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterCheckSurchargeAndIsOverWithdrawalCryptoAmountClosure1x2x1(this, it.second!!, req), startActionSession)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiCheckSurchargeAndIsOverWithdrawalCryptoAmount, it, fragment())
        }
    }

    /**
     * Goes through the deposit API helper; withdrawalAmount is not part of the request but is
     * carried to the success closure.
     */
    fun checkCryptoCurrencyRate(req: CheckCryptoCurrencyRateReq, withdrawalAmount: BigDecimal) {
        val startActionSession = wrapper.session
        apiDeposit.ApiCheckCryptoCurrencyRate(req).done {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterCheckCryptoCurrencyRateClosure1x1x1(it.first!!, this), startActionSession)
            }
            if (it.second != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterCheckCryptoCurrencyRateClosure1x2x1(this, it.second!!, withdrawalAmount), startActionSession)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiCheckCryptoCurrencyRate, it, fragment())
        }
    }

    fun createMemberWithdrawalLogDigiPay(req: CreateMemberWithdrawalLogDigiPayReq) {
        val startActionSession = wrapper.session
        apiWithdrawal.ApiCreateMemberWithdrawalLogDigiPay(req).done {
            if (it.first != null) {
                // The error code is mapped to a StatusCode to choose one of four reactions.
                when (StatusCode.getEnum(it.first!!.Error.code)) {
                    // SC1655 and SC1654 share one main-thread closure that receives the error
                    // response.
                    StatusCode.SC1655, StatusCode.SC1654 -> runOnMainThreadInLifecycle(UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x1(this, it.first!!), startActionSession)
                    // SC1650 only shows the server message, parsed as compact HTML, in a blocking
                    // dialog with no follow-up; this and the SC1101 branch call KuDialogHelper
                    // directly from the done callback rather than through
                    // runOnMainThreadInLifecycle.
                    StatusCode.SC1650 -> KuDialogHelper.showAndBlock(DialogMessage(fragment(), HtmlCompat.fromHtml(it.first!!.Error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)))
                    // SC1101 shows the same dialog but also gives the dialog helper a closure to
                    // run as its follow-up.
                    StatusCode.SC1101 -> KuDialogHelper.showAndBlock(DialogMessage(fragment(), HtmlCompat.fromHtml(it.first!!.Error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)), UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x2(this))
                    else -> {
                        // Any other code goes to the shared status-code handler first, then to a
                        // closure that gets no error argument.
                        KuHelper.onApiStatusCode(it.first!!, fragment())
                        runOnMainThreadInLifecycle(UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x3(this), startActionSession)
                    }
                }
            }
            if (it.second != null) {
                // On success no data reaches the view; the closure only receives the presenter.
                runOnMainThreadInLifecycle(UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x2x1(this), startActionSession)
            }
        }.fail {
            // Transport failures go to the shared task-failure handler with the current fragment.
            KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberWithdrawalLogDigiPay, it, fragment())
        }
    }

    /**
     * Last of the startup fetchers; same pipe shape as the others, caching the gas fee setting
     * under its own R.string key.
     */
    fun getWithdrawalGasFeeSetting() {
        val startActionSession = wrapper.session
        val resp = apiWithdrawal.ApiGetWithdrawalGasFeeSetting()
        val promise = resp.pipe(DonePipe<Pair<ErrorResp, DataResp<GetWithdrawalGasFeeSettingResp>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure1x1x1(this, it.first!!), startActionSession)
            }
            if (it.second != null) {
                KuCache.getInstance().tag().put(R.string.ApiGetWithdrawalGasFeeSetting, it.second!!.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalGasFeeSetting.getName(), it)
            runOnMainThreadInLifecycle(UsdtFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure2x1(this), startActionSession)
        }
        withdrawalsList?.add(promise)
    }
}
