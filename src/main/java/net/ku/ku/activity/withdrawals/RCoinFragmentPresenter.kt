/*
 * Loads the withdrawal settings the RCoin fragment needs and sends the RCoin withdrawal requests.
 * start() resets the shared withdrawalsList and calls five setting loaders. Each loader pipes its
 * API result: it shows any error on the main thread, caches the data in KuCache's tag store under
 * a string resource id, and adds the piped promise to withdrawalsList. getWithdrawalsData then
 * joins those promises and tells the fragment through done or fail closures. The wallet-delete,
 * delete, surcharge-check and create calls run alone, outside the join, and each reports to the
 * fragment through its own closures.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.RCoinFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRCoinReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalCryptoInfoReq
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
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
import org.jdeferred2.multiple.OneReject

class RCoinFragmentPresenter(fragment: RCoinFragment) :
    FragmentPresenter<RCoinFragment>(fragment) {
    /**
     * A single BaseModel is built here and handed to every API helper created in init, so all six
     * helpers share it.
     */
    private val baseModel = BaseModel()
    private var apiCommon: BasePresenter.ApiCommon
    private var apiAnnouncement: BasePresenter.ApiAnnouncement
    private var apiMemberInfo: BasePresenter.ApiMemberInfo
    private var apiWithdrawal: BasePresenter.ApiWithdrawal
    private var apiVerify: BasePresenter.ApiVerify
    private val apiDeposit: BasePresenter.ApiDeposit

    /**
     * Holds the piped promises of the current start() round. It is null until start() first runs
     * and is cleared on every later start(), so the join only sees promises from the latest round.
     */
    private var withdrawalsList: ArrayList<Promise<ErrorResp, Throwable, Void>>? = null

    init {
        // The language code is read from app resources and passed only to ApiMemberInfo and
        // ApiVerify; the other helpers take just the model.
        val language = AppApplication.applicationContext.getString(R.string.LanguageCode)
        apiCommon = BasePresenter.ApiCommon(baseModel)
        apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
        apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, language)
        apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
        apiVerify = BasePresenter.ApiVerify(baseModel, language)
        apiDeposit = BasePresenter.ApiDeposit(baseModel)
    }

    fun start() {
        // Created lazily. Each loader adds with ?.add, so a loader called before the first start()
        // adds nothing to any join.
        if (withdrawalsList == null) {
            withdrawalsList = ArrayList()
        }

        // When the cache reports the RCoin data ready, the view is drawn at once from cached
        // values while fresh data loads. Otherwise a loading dialog covers the screen until the
        // join's closures run.
        if (KuCache.getInstance().withdrawalsRCoinIsReady()) {
            fragment()?.updateView(true)
        } else {
            KuDialogHelper.showLoadingDialog()
        }

        // Clearing drops the previous round's promises, so the new join never waits on or fails
        // from stale requests.
        withdrawalsList?.clear()
        getMemberWithdrawalRCoinInfoByAccountID()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        getMemberWithdrawalRCoinLimitSurchargeSetting()
        // The request arguments are fixed here; the result is cached under
        // MemberPersonalSettingForRCoin rather than under an API-named key like the other loaders.
        getMemberPersonalSetting(GetMemberPersonalSettingReq(6, 2))
        getWithdrawalGasFeeSetting()
        // Must stay after the five loaders. The join is built from whatever withdrawalsList holds
        // when this runs, and a loader called later would not be waited on.
        getWithdrawalsData()
    }

    // Waits for all queued setting requests before notifying the fragment.
    private fun getWithdrawalsData() {
        // The session is read before the async work starts, so the closures get the session from
        // when the request began, not one current when the response arrives.
        val session = wrapper.session
        // The jdeferred join calls done only after every listed promise resolves. It calls fail
        // with a OneReject for the first promise that rejects, so one failed loader sends the
        // whole round to the second closure.
        DefaultDeferredManager(JobManager.service).`when`(withdrawalsList)
            .done {
                runOnMainThreadInLifecycle(
                    RCoinFragmentPresenterGetWithdrawalsDataClosure1x1(this),
                    session
                )
            }
            .fail { result: OneReject<*> ->
                runOnMainThreadInLifecycle(
                    RCoinFragmentPresenterGetWithdrawalsDataClosure2x1(
                        result,
                        this
                    ),
                    session
                )
            }
    }

    fun getMemberWithdrawalRCoinInfoByAccountID() {
        val session = wrapper.session
        val promise =
            apiWithdrawal.ApiGetMemberWithdrawalRCoinInfoByAccountID()
                .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberWithdrawalCryptoInfoByAccountIDResp>>>, ErrorResp, Throwable, Void> { pair ->
                    val error = pair.first
                    // An error is shown but the pipe goes on. If the response also carries data,
                    // that data is still cached and the piped promise is still returned.
                    if (error != null) {
                        runOnMainThreadInLifecycle(
                            RCoinFragmentPresenterGetMemberWithdrawalRCoinInfoByAccountIDPromiseClosure1x1x1(this, error),
                            session
                        )
                    }

                    val data = pair.second
                    // The list is stored as data.data under the API's resource id, replacing any
                    // earlier entry for that key. When data is null the old cached value stays.
                    if (data != null) {
                        KuCache.getInstance().tag()
                            .put(
                                R.string.ApiGetMemberWithdrawalRCoinInfoByAccountID,
                                data.data
                            )
                    }
                    // The value the join waits on is built from the error, which may be null.
                    // Whether it resolves or rejects is left to ApiDefaultPromise, so this line
                    // decides how an API-level error affects the join.
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(error)
                })
                .fail { e: Throwable? ->
                    Report.addApiFailureLog(
                        ApiFailure.ApiGetMemberWithdrawalRCoinInfoByAccountID.getName(),
                        e
                    )
                    // On a transport failure the error is logged to Report and the fragment is
                    // told through its own closure. The piped promise then fails, which also fails
                    // the join.
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetMemberWithdrawalRCoinInfoByAccountIDPromiseClosure2x1(this),
                        session
                    )
                }
        // The piped promise is added, not the raw API promise. The join therefore waits until the
        // cache write above has run.
        withdrawalsList?.add(promise)
    }

    /**
     * Same pipe pattern as the RCoin info loader, but through apiCommon. Its list result is cached
     * under the level-type setting key.
     */
    fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        val session = wrapper.session
        val promise = apiCommon
            .ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, ErrorResp, Throwable, Void> { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1x1(this, error),
                        session
                    )
                }

                val data = pair.second
                if (data != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType,
                            data.data
                        )
                }
                return@DonePipe BasePresenter.ApiDefaultPromise().promise(error)
            })
            .fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(),
                    e
                )
                runOnMainThreadInLifecycle(
                    RCoinFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(this),
                    session
                )
            }
        withdrawalsList?.add(promise)
    }

    /**
     * Runs outside the join and caches nothing. Its data goes straight to the fragment through a
     * closure, and on failure it only logs, with no message shown to the user.
     */
    fun getWalletIsDeleteSetting() {
        val session = wrapper.session
        apiWithdrawal
            .ApiGetWalletIsDeleteSetting()
            .done { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetWalletIsDeleteSettingClosure1x1x1(error, this),
                        session
                    )
                }

                val data = pair.second
                // Error and data are checked on their own, so a response carrying both triggers
                // both closures in turn.
                if (data != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetWalletIsDeleteSettingClosure1x2x1(this, data),
                        session
                    )
                }
            }
            .fail { e: Throwable? ->
                Report.addApiFailureLog(ApiFailure.ApiGetWalletIsDeleteSetting.getName(), e)
            }
    }

    /**
     * One-off request outside the join. Errors and the returned data each go to their own closure
     * on the main thread. A transport failure is only logged.
     */
    fun deleteMemberWithdrawalRCoinInfo(req: DeleteMemberWithdrawalCryptoInfoReq) {
        val session = wrapper.session
        apiWithdrawal.ApiDeleteMemberWithdrawalRCoinInfo(req)
            .done { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterDeleteMemberWithdrawalRCoinInfoClosure1x1x1(error, this),
                        session
                    )
                }

                val data = pair.second
                if (data != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterDeleteMemberWithdrawalRCoinInfoClosure1x2x1(this, data),
                        session
                    )
                }
            }
            .fail { e: Throwable? ->
                Report.addApiFailureLog(ApiFailure.ApiDeleteMemberWithdrawalRCoinInfo.getName(), e)
            }
    }

    /**
     * Joined loader for the RCoin limit and surcharge setting. Here data.data is a single object
     * rather than a list.
     */
    fun getMemberWithdrawalRCoinLimitSurchargeSetting() {
        val session = wrapper.session
        val promise = apiWithdrawal
            .ApiGetMemberWithdrawalRCoinLimitSurchargeSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberWithdrawalCryptoLimitSurchargeSettingResp>>, ErrorResp, Throwable, Void> { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetMemberWithdrawalRCoinLimitSurchargeSettingPromiseClosure1x1x1(this, error),
                        session
                    )
                }

                val data = pair.second
                // Caching happens on the pipe's callback thread, before the join's done closure
                // reads anything on the main thread.
                if (data != null) {
                    KuCache.getInstance().tag()
                        .put(
                            R.string.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting,
                            data.data
                        )
                }
                return@DonePipe BasePresenter.ApiDefaultPromise().promise(error)
            })
            .fail { e: Throwable? ->
                Report.addApiFailureLog(
                    ApiFailure.ApiGetMemberWithdrawalRCoinLimitSurchargeSetting.getName(), e
                )
                runOnMainThreadInLifecycle(
                    RCoinFragmentPresenterGetMemberWithdrawalRCoinLimitSurchargeSettingPromiseClosure2x1(this),
                    session
                )
            }
        withdrawalsList?.add(promise)
    }

    /**
     * Unlike the other joined loaders, this one takes its request from the caller. Any caller
     * outside start() still adds to the current round's list.
     */
    fun getMemberPersonalSetting(req: GetMemberPersonalSettingReq) {
        val session = wrapper.session
        val promise =
            apiCommon.ApiGetMemberPersonalSetting(req)
                .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, ErrorResp, Throwable, Void> { pair ->
                    val error = pair.first
                    if (error != null) {
                        runOnMainThreadInLifecycle(
                            RCoinFragmentPresenterGetMemberPersonalSettingPromiseClosure1x1x1(
                                this,
                                error
                            ),
                            session
                        )
                    }

                    val data = pair.second
                    if (data != null) {
                        KuCache.getInstance()
                            .tag()
                            .put(R.string.MemberPersonalSettingForRCoin, data.data)
                    }

                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(error)
                })
                .fail { e: Throwable? ->
                    Report.addApiFailureLog(ApiFailure.ApiGetMemberPersonalSetting.getName(), e)
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(this),
                        session
                    )
                }
        withdrawalsList?.add(promise)
    }

    /**
     * Not joined. The original req is passed into the success closure with the data, so the
     * handler can use the amounts that were checked.
     */
    fun checkSurchargeAndIsOverWithdrawalRCoinAmount(req: CheckSurchargeAndIsOverWithdrawalCryptoAmountReq) {
        val session = wrapper.session
        apiWithdrawal
            .ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount(req)
            .done { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterCheckSurchargeAndIsOverWithdrawalRCoinAmountClosure1x1x1(error, this),
                        session
                    )
                }

                val data = pair.second
                if (data != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterCheckSurchargeAndIsOverWithdrawalRCoinAmountClosure1x2x1(this, data, req),
                        session
                    )
                }
            }
            .fail {
                // A transport failure here goes to KuHelper.onTaskFailure with the fragment,
                // instead of only a Report log as in the setting loaders.
                e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckSurchargeAndIsOverWithdrawalRCoinAmount,
                    e, fragment()
                )
            }
    }

    /**
     * Sends the withdrawal. The server code in the error picks one of three ways to respond, and
     * returned data gets its own success closure.
     */
    fun createMemberWithdrawalLogRCoin(req: CreateMemberWithdrawalLogRCoinReq) {
        val session = wrapper.session
        apiWithdrawal
            .ApiCreateMemberWithdrawalLogRCoin(req)
            .done { pair ->
                val error = pair.first
                if (error != null) {
                    // Error.code is mapped to a StatusCode enum, and the when below groups the
                    // codes into closure, dialog or generic handling.
                    val statusCode = StatusCode.getEnum(error.Error.code)
                    when (statusCode) {
                        // These two codes are passed with the error to a dedicated closure on the
                        // main thread.
                        StatusCode.SC1655,
                        StatusCode.SC1654 ->
                            runOnMainThreadInLifecycle(
                                RCoinFragmentPresenterCreateMemberWithdrawalLogRCoinClosure1x1x1(
                                    this,
                                    error
                                ),
                                session
                            )
                        // This code shows the server message, parsed as compact HTML, in a
                        // blocking dialog. It calls the dialog helper directly rather than through
                        // runOnMainThreadInLifecycle.
                        StatusCode.SC1650 -> KuDialogHelper.showAndBlock(
                            DialogMessage(
                                fragment(),
                                HtmlCompat.fromHtml(
                                    error.Error.message,
                                    HtmlCompat.FROM_HTML_MODE_COMPACT
                                )
                            )
                        )
                        else -> {
                            // Any other code gets the shared status-code handling, and then the
                            // fragment reloads. fragment() may be null, in which case reload is
                            // skipped.
                            KuHelper.onApiStatusCode(error, fragment())
                            fragment()?.reload()
                        }
                    }
                }

                val data = pair.second
                // Checked whether or not an error was handled above, so a response with both error
                // and data runs both paths.
                if (data != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterCreateMemberWithdrawalLogRCoinClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail {
                // A transport failure is sent to onTaskFailure with the fragment, the same
                // handling as the surcharge check.
                e: Throwable? ->
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberWithdrawalLogRCoin, e, fragment())
            }
    }

    /**
     * The last joined loader. It caches the gas-fee setting under its API resource id, and start()
     * calls it just before building the join.
     */
    fun getWithdrawalGasFeeSetting() {
        val session = wrapper.session
        val promise = apiWithdrawal.ApiGetWithdrawalGasFeeSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetWithdrawalGasFeeSettingResp>>, ErrorResp, Throwable, Void> { pair ->
                val error = pair.first
                if (error != null) {
                    runOnMainThreadInLifecycle(
                        RCoinFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure1x1x1(this, error),
                        session
                    )
                }

                val data = pair.second
                if (data != null) {
                    KuCache.getInstance()
                        .tag()
                        .put(R.string.ApiGetWithdrawalGasFeeSetting, data.data)
                }

                return@DonePipe BasePresenter.ApiDefaultPromise().promise(error)
            })
            .fail { e: Throwable? ->
                Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalGasFeeSetting.getName(), e)
                runOnMainThreadInLifecycle(
                    RCoinFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure2x1(this),
                    session
                )
            }
        // If this add ran after getWithdrawalsData, the gas-fee result would not be waited on.
        // start() orders the calls to avoid that.
        withdrawalsList?.add(promise)
    }
}
