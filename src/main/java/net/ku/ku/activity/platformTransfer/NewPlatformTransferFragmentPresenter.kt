/*
 * Runs the server calls behind platform transfers: per-game balance lookups, transfers between the
 * main account and game platforms, transfer logs, transfer settings, and a combined sync of game
 * status and entrance flags. Each public method sends one request through the ApiGame,
 * ApiMemberInfo or ApiPlatformTransfer helpers, except the status sync, which sends two. Each
 * promise resolves to a pair of an optional ErrorResp and an optional DataResp, and the code
 * checks the two halves independently. Error codes go through KuHelper.onApiStatusCode, where a
 * branch returning true claims the code and false leaves it to the default handling. Screen
 * updates are wrapped in closure objects and posted through runOnMainThreadInLifecycle with the
 * session read from wrapper at call time, and some results are also written to KuCache.
 */
package net.ku.ku.activity.platformTransfer

import android.widget.TextView

import androidx.core.util.Pair

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.platformTransfer.view.PlatformTransferMainView
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetBalanceReq
import net.ku.ku.data.api.request.GetPlatformTransactionLogReq
import net.ku.ku.data.api.request.PlatformTransferReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxAliveGameParse
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

/**
 * The only mutable field is lastReqGameBalance; most view changes are handed to closure classes
 * that receive this presenter plus the values they need, so each method only decides which closure
 * to post for which outcome.
 */
class NewPlatformTransferFragmentPresenter(fragment: NewPlatformTransferFragment) : FragmentPresenter<NewPlatformTransferFragment>(fragment) {
    /**
     * Request model on the default client; apiMemberInfo uses it, and apiPlatformTransfer gets it
     * as its first model.
     */
    private val baseModel = BaseModel()
    /**
     * Second request model, built on MxOkHttp.getClientByLong(); apiGame uses only this one, and
     * apiPlatformTransfer receives it alongside baseModel.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())

    private val apiGame = BasePresenter.ApiGame(baseModel4TP)
    /**
     * The LanguageCode string resource is read once, when the presenter is constructed.
     */
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiPlatformTransfer = BasePresenter.ApiPlatformTransfer(baseModel, baseModel4TP)

    /**
     * Checks the game account for gameType and subGameType, then on success chains into
     * getBalanceForItem with the same views and index. That balance request sends gameType alone,
     * because getBalanceForItem always sends an empty subGameType.
     */
    fun checkAccount(gameType: String, subGameType: String, className: String
                     , trans: PlatformTransferMainView.TransferAccount, tvService: TextView, tvBalance: TextView, index: Int) {
        // Read before the request so that every closure posted later carries the session of the
        // call that started it, not whatever session is current when the response arrives.
        val thisSession = wrapper.session
        apiGame.ApiCheckAccount(GetBalanceReq(gameType, subGameType)).done {
            it.first?.apply {
                // Every error code lands in the else branch, so any API error posts the account
                // closure for className and trans and returns true, claiming the code.
                KuHelper.onApiStatusCode(this, fragment()) { apiError ->
                    when (StatusCode.getEnum(apiError.error.code)) {
                        else -> {
                            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                NewPlatformTransferFragmentPresenterCheckAccountClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, className, trans)
                                , thisSession)
                            true
                        }
                    }
                }
            }
            // Only a successful check leads to the balance request; because the halves are tested
            // separately, a pair with both set would run both blocks.
            it.second?.run {
                getBalanceForItem(gameType, tvService, tvBalance, index, className, trans)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiCheckAccount.getName(), it)
        }
    }

    /**
     * Fetches one game's balance for a list item and hands the response, the passed TextViews,
     * index, className and trans to a closure; subGameType is always sent empty.
     */
    fun getBalanceForItem(gameType: String
                          , tvService: TextView
                          , tvBalance: TextView
                          , index: Int
                          , className: String
                          , trans: PlatformTransferMainView.TransferAccount) {
        val thisSession = wrapper.session
        apiGame.ApiGetBalance(GetBalanceReq(gameType, "")).done {
            it.first?.apply {
                KuHelper.onApiStatusCode(this, fragment()) { resp ->
                    when (StatusCode.getEnum(resp.error.code)) {
                        // These seven codes post a closure keyed by gameType and index and are
                        // claimed; any other code returns false and falls to onApiStatusCode's
                        // defaults.
                        StatusCode.SC1002, StatusCode.SC1206, StatusCode.SC1207, StatusCode.SC5999, StatusCode.SC1216, StatusCode.SC1217, StatusCode.SC4008 -> {
                            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                NewPlatformTransferFragmentPresenterGetBalanceForItemClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, gameType, index)
                                , thisSession)
                            true
                        }
                        else -> false
                    }
                }
            }
            it.second?.run {
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetBalanceForItemClosure1x2x1(this@NewPlatformTransferFragmentPresenter, className, trans, this, tvService, tvBalance, index)
                    , thisSession)
            }
        }.fail {
            // Transport failures are only logged; no closure is posted, so nothing is sent to the
            // item's views from this path.
            Report.addApiFailureLog(ApiFailure.ApiGetBalance.getName(), it)
        }
    }

    /**
     * Loads one page of platform transaction logs between startDate and endDate for the two
     * service ids.
     */
    fun getTransactionLogByCondition(targetServiceId: String, finalTargetServiceId: String, startDate: String, endDate: String, pageNumber: Int) {
        val thisSession = wrapper.session
        val req = GetPlatformTransactionLogReq(targetServiceId, finalTargetServiceId, startDate, endDate, pageNumber).apply {
            // Only the first page, pageNumber 0, sets recordCounts to 30; later pages keep
            // whatever value GetPlatformTransactionLogReq starts with.
            if (pageNumber == 0) {
                recordCounts = 30
            }
        }
        apiPlatformTransfer.ApiGetPlatformTransactionLogByConditionSimple(req).done {
            it.first?.let { err ->
                KuHelper.onApiStatusCode(err, fragment()) { apiError ->
                    when (StatusCode.getEnum(apiError.error.code)) {
                        // These four codes hand the ApiError itself to a closure and are claimed;
                        // other codes go to default handling.
                        StatusCode.SC1002, StatusCode.SC5999, StatusCode.SC1003, StatusCode.SC2001 -> {
                            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                NewPlatformTransferFragmentPresenterGetTransactionLogByConditionClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, apiError)
                                , thisSession)
                            true
                        }
                        else -> false
                    }
                }
            }
            it.second?.run {
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetTransactionLogByConditionClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this)
                    , thisSession)
            }
        }
            .fail {
                // Unlike the balance lookups, transport failures here go through
                // KuHelper.onTaskFailure with the fragment instead of only the failure log.
                KuHelper.onTaskFailure(ApiFailure.ApiGetPlatformTransactionLogByConditionSimple, it, fragment())
            }
    }

    /**
     * Transfers transferAmount from fromGameType to toGameType. Each listed error code gets its
     * own closure, and the success closure receives the response together with both game types and
     * the amount.
     */
    fun submitTransaction(fromGameType: String, toGameType: String, transferAmount: BigDecimal) {
        val thisSession = wrapper.session
        val req = PlatformTransferReq(fromGameType, toGameType, transferAmount)
        apiPlatformTransfer.ApiTransferGamePoint(req)
            .done {
                it.first?.let { err ->
                    KuHelper.onApiStatusCode(err, fragment()) { apiError ->
                        when (StatusCode.getEnum(apiError.error.code)) {
                            // SC1002 is the only branch whose closure receives both game types;
                            // SC1231 below receives just toGameType.
                            StatusCode.SC1002 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x1(fromGameType, toGameType, this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1216 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x2(this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1217 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x3(this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC5999 -> {
                                // the default handling still runs afterwards
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x10(this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                false
                            }
                            // SC1208, SC1201, SC1221, SC1222 and SC1223 forward the ApiError to
                            // their closures, while SC1216 and SC1217 pass only the presenter.
                            StatusCode.SC1208 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x4(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1201 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x5(apiError, this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1221 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x6(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1222 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x7(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1223 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x8(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1231 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x9(toGameType, this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            else -> false
                        }
                    }
                }
                it.second?.run {
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this, fromGameType, toGameType, transferAmount)
                        , thisSession)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiTransferGamePoint, it, fragment())
            }

    }

    /**
     * Reads the member's main account balance; updateServiceList is only forwarded to the SC1211
     * error closure and the success closure.
     */
    fun getMemberBalance(updateServiceList: Boolean = false) {
        val thisSession = wrapper.session
        apiMemberInfo.ApiGetMemberBalanceInfo().done {
            it.first?.apply {
                KuHelper.onApiStatusCode(this, fragment()) { apiError ->
                    when (StatusCode.getEnum(apiError.error.code)) {
                        StatusCode.SC1211 -> {
                            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                NewPlatformTransferFragmentPresenterGetMemberBalanceClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, updateServiceList)
                                , thisSession)
                            true
                        }
                        else -> false
                    }
                }
            }

            it.second?.run {
                // The balance is written to KuCache in the done callback, before the success
                // closure is posted. The as cast throws ClassCastException if data is not a
                // GetBalanceResp.
                KuCache.getInstance().setMainAccountBalance((data as GetBalanceResp).balanceAmount)
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetMemberBalanceClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this, updateServiceList)
                    , thisSession)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetMemberBalanceInfo, it, fragment())
        }
    }

    /**
     * Fetches the member's platform transfer switch with no status code filtering. Any ErrorResp
     * goes whole to one closure and a response to another. A transport failure is logged and also
     * posted through a third closure, so a closure is posted in each of the three outcomes.
     */
    fun getMemberPlatformTransferSwitch() {
        val thisSession = wrapper.session
        apiMemberInfo.ApiGetMemberPlatfromTransferSwitch().done {
            it.first?.apply {
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure1x1x1(this@NewPlatformTransferFragmentPresenter, this)
                    , thisSession)
            }
            it.second?.apply {
                // this@apply is the DataResp from it.second; it is passed before the presenter,
                // the reverse of the error closure's argument order.
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure1x2x1(this@apply, this@NewPlatformTransferFragmentPresenter)
                    , thisSession)
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiGetMemberPlatfromTransferSwitch.getName(), it)
            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure2x1(this@NewPlatformTransferFragmentPresenter)
                , thisSession)
        }
    }

    /**
     * Stores the member's transfer setting in KuCache. No session is read and nothing is posted to
     * the screen, and error codes get only onApiStatusCode's default handling.
     */
    fun getPlatformTransferSettingByGameAccountID() {
        apiPlatformTransfer.ApiGetPlatformTransferSettingByGameAccountID().done {
            it.first?.apply {
                KuHelper.onApiStatusCode(this, fragment())
            }
            it.second?.apply {
                // The as cast throws ClassCastException if data is of another type.
                KuCache.getInstance().setPlatformTransferSetting(this.data as GetPlatformTransferSettingByGameAccountIDResp)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetPlatformTransferSettingByGameAccountID, it, fragment())
        }
    }

    /**
     * Caches the main transfer setting and asks the fragment to refresh; isCheck is only forwarded
     * to updateSetting.
     */
    fun getPlatformTransferMainSetting(isCheck: Boolean = false) {
        apiPlatformTransfer.ApiGetPlatformTransferMainSetting().done {
            // An ErrorResp is ignored here: neither onApiStatusCode nor a closure runs for it, and
            // only a transport failure is reported.
            it.second?.apply {
                KuCache.getInstance().put(R.string.ApiGetPlatformTransferMainSetting, this.data)
                // updateSetting is called directly from the done callback, not through
                // runOnMainThreadInLifecycle, and is skipped when fragment() returns null.
                fragment()?.updateSetting(isCheck)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetPlatformTransferMainSetting, it, fragment())
        }
    }

    /**
     * Loads the list of games that have transfer records, caches it under a tag and posts it to a
     * closure.
     */
    fun getPlatformTransferRecordsGamesList() {
        val thisSession = wrapper.session
        apiPlatformTransfer.ApiGetPlatformTransferRecordsGamesList()
            .done {
                it.first?.let { err ->
                    if (StatusCode.getEnum(err.error.code) == StatusCode.SC1003) {
                        // SC1003 posts an extra closure first; the general error closure below
                        // still follows for every code, so SC1003 yields two closures in that
                        // order.
                        this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                            NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure1x1x1(this@NewPlatformTransferFragmentPresenter)
                            , thisSession)
                    }
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure1x1x2(this@NewPlatformTransferFragmentPresenter, err)
                        , thisSession)
                }
                it.second?.run {
                    // Cached in KuCache.tag() under the API's string id before the closure is
                    // posted.
                    KuCache.getInstance().tag().put(R.string.ApiGetPlatformTransferRecordsGamesList, data)
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this)
                        , thisSession)
                }
            }.fail {
                // Transport failure is logged and also posted as a closure, so error, success and
                // failure each post at least one closure.
                Report.addApiFailureLog(ApiFailure.ApiGetPlatformTransferRecordsGamesList.getName(), it)
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure2x1(this@NewPlatformTransferFragmentPresenter)
                    , thisSession)
            }
    }

    /**
     * Fetches game status and entrance enable flags at the same time, then reports once both piped
     * results are known; status, defaulting to onlyUpdateInOut, is only forwarded to the final
     * closures.
     */
    fun getPlatformTransferGamesStatusAndEntrance(status: Int = PlatformTransferMainView.onlyUpdateInOut) {
        val thisSession = wrapper.session
        // sync platform game status and entrance status
        val promise1 = apiPlatformTransfer.ApiGetPlatformTransferGamesStatus()
            .pipe(DonePipe<Pair<ErrorResp?, DataResp<List<GetPlatformTransferGamesStatusResp>>?>, ErrorResp, Throwable, Void> { pair ->
                pair.first?.apply {
                    KuHelper.onApiStatusCode(this, fragment()) {
                        when (StatusCode.getEnum(it.error.code)) {
                            // For TSC5999, SC1003 and SC1002, the cached games status is set to
                            // null and an ApiResponseException is logged. The ApiDefaultPromise
                            // built here is discarded, because the lambda's value is its last
                            // expression, true.
                            StatusCode.TSC5999, StatusCode.SC1003, StatusCode.SC1002 -> {
                                KuCache.getInstance().tag().put(R.string.ApiGetPlatformTransferGamesStatus, null)
                                Report.addApiFailureLog(ApiFailure.ApiGetPlatformTransferGamesStatus.getName()
                                    , ApiResponseException("ApiError", it))

                                BasePresenter.ApiDefaultPromise().promise(pair.first)
                                true
                            }
                            // These four codes return false and fall to onApiStatusCode's default
                            // handling, with no closure and no cache change.
                            StatusCode.SC4000
                            , StatusCode.SC4001
                            , StatusCode.SC4002
                            , StatusCode.SC4014 -> {
                                false
                            }
                            else -> {
                                // Any other code posts the ApiError to a closure and is claimed.
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise1Closure1x1x1x1(this@NewPlatformTransferFragmentPresenter, it)
                                    , thisSession)
                                true
                            }
                        }
                    }
                }
                pair.second?.apply {
                    // On success the games status cache entry is overwritten with the new data.
                    KuCache.getInstance().tag().put(R.string.ApiGetPlatformTransferGamesStatus, this.data)
                }
                // This is the pipe's result, the ApiDefaultPromise for pair.first; the combined
                // wait below sees this promise for the status request, not the raw response.
                BasePresenter.ApiDefaultPromise().promise(pair.first)
            }).fail {
                // Runs when the request or the piped promise rejects; it logs and posts a closure
                // for this request alone.
                Report.addApiFailureLog(ApiFailure.ApiGetPlatformTransferGamesStatus.getName(), it)
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise1Closure2x1(this@NewPlatformTransferFragmentPresenter)
                    , thisSession)
            }

        val promise2 = apiGame.ApiGetPlatformEntranceTypeEnable()
            .pipe(DonePipe<Pair<ErrorResp?, DataResp<MutableList<GetPlatformEntranceTypeEnableResp>>?>, ErrorResp, Throwable, Void> { pair ->
                pair.first?.apply {
                    KuHelper.onApiStatusCode(this, fragment()) {
                        when (StatusCode.getEnum(it.error.code)) {
                            // These are the same three codes as for the status request, but only a
                            // log is written here; no cache entry is cleared for the entrance
                            // data.
                            StatusCode.TSC5999, StatusCode.SC1003, StatusCode.SC1002 -> {
                                Report.addApiFailureLog(ApiFailure.ApiGetPlatformEntranceTypeEnable.getName()
                                    , ApiResponseException("ApiError", it))
                                BasePresenter.ApiDefaultPromise().promise(pair.first)
                                true
                            }
                            StatusCode.SC4000
                            , StatusCode.SC4001
                            , StatusCode.SC4002
                            , StatusCode.SC4014 -> {
                                false
                            }
                            else -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise2Closure1x1x1x1(this@NewPlatformTransferFragmentPresenter, it)
                                    , thisSession)
                                true
                            }
                        }
                    }
                }
                pair.second?.apply {
                    // On success the entrance data is handed to a newly built MxAliveGameParse
                    // through updateEntranceStatus.
                    val parse = MxAliveGameParse.build()
                    parse.updateEntranceStatus(this.data)
                }
                BasePresenter.ApiDefaultPromise().promise(pair.first)
            }).fail {
                Report.addApiFailureLog(ApiFailure.ApiGetPlatformEntranceTypeEnable.getName(), it)
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise2Closure2x1(this@NewPlatformTransferFragmentPresenter)
                    , thisSession)
            }

        // Both piped promises are waited on, not the raw requests, so the combined outcome follows
        // what each pipe returns.
        val promiseSync = arrayListOf(
            promise1
            , promise2)

        // The combined wait runs on the shared JobManager executor.
        val deferredManager = DefaultDeferredManager(JobManager.service)
        // jdeferred's when over several promises resolves only after all of them resolve, and
        // rejects as soon as one rejects.
        deferredManager.`when`(promiseSync).done {
            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntranceClosure1x1(this@NewPlatformTransferFragmentPresenter, status)
                , thisSession)
        }.fail { result ->
            if (result.reject is ApiResponseParseException) {
                // Only a rejection that is an ApiResponseParseException posts this closure with
                // status.
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntranceClosure2x1(this@NewPlatformTransferFragmentPresenter, status)
                    , thisSession)
            }
            // Called directly and for every rejection of the combined wait; the success path does
            // not dismiss the dialog here.
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    /**
     * Fetches one game's balance, passing strategy (200 by default) through to ApiGetBalance.
     */
    fun getBalance(gameType: String, id: Int, index: Int, strategy: Int = 200) {
        // Set before the request so that only the latest call's id matches when responses arrive.
        // Example: getBalance(A, id = 1) then getBalance(B, id = 2); if A's reply comes last,
        // lastReqGameBalance is 2, not 1, so A's success closure is skipped.
        lastReqGameBalance = id
        val thisSession = wrapper.session
        apiGame.ApiGetBalance(GetBalanceReq(gameType, ""), strategy).done {
            it.first?.apply {
                KuHelper.onApiStatusCode(this, fragment()) { apiError ->
                    when (StatusCode.getEnum(apiError.error.code)) {
                        StatusCode.SC1002, StatusCode.SC1206, StatusCode.SC1207
                        , StatusCode.SC5999
                        , StatusCode.SC1216, StatusCode.SC1217
                        , StatusCode.SC4008 -> {
                            this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                NewPlatformTransferFragmentPresenterGetBalanceClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, gameType, index)
                                , thisSession)
                            true
                        }
                        else -> false
                    }
                }
            }
            it.second?.run {
                // The id check covers only success; error closures for the listed codes are posted
                // for every call whatever its id.
                if (lastReqGameBalance == id) {
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterGetBalanceClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this, index)
                        , thisSession)
                }
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiGetBalance.getName(), it)
        }
    }

    /**
     * Moves all game platform points back to the main account; six error codes get their own
     * closures and the rest go to default handling.
     */
    fun transferAllBackToMain() {
        val thisSession = wrapper.session
        apiPlatformTransfer.ApiTransferGamesPointToMain()
            .done {
                it.first?.apply {
                    KuHelper.onApiStatusCode(this, fragment()) { apiError ->
                        when (StatusCode.getEnum(apiError.error.code)) {
                            // SC1002, SC1221, SC1214 and SC1215 forward the ApiError to their
                            // closures, while SC1216 and SC1217 pass only the presenter.
                            StatusCode.SC1002 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x1(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1221
                            -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x6(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1216 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x2(this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1217 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x3(this@NewPlatformTransferFragmentPresenter)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1214 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x4(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            StatusCode.SC1215 -> {
                                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                                    NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x5(this@NewPlatformTransferFragmentPresenter, apiError)
                                    , thisSession)
                                true
                            }
                            else -> {
                                false
                            }
                        }
                    }
                }
                it.second?.apply {
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this)
                        , thisSession)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiTransferGamesPointToMain, it, fragment())
            }
    }

    /**
     * Sends the edited transfer setting; on success it caches the setting, optionally posts a
     * result closure and reloads the main setting.
     */
    fun updatePlatformTransferSetting(data: GetPlatformTransferSettingByGameAccountIDResp, isShow: Boolean) {
        val thisSession = wrapper.session
        apiPlatformTransfer.ApiUpdatePlatformTransferSetting(data)
            .done { pair ->
                pair.first?.apply {
                    // Errors get onApiStatusCode's default handling only; the cache is left
                    // unchanged and the main setting is not reloaded.
                    KuHelper.onApiStatusCode(this, fragment())
                }

                pair.second?.apply {
                    // The cache receives the data argument that was sent, not the server response;
                    // the response goes only to the closure.
                    KuCache.getInstance().setPlatformTransferSetting(data)
                    // isShow gates only the closure; caching and the reload below run either way.
                    if (isShow) {
                        this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                            NewPlatformTransferFragmentPresenterUpdatePlatformTransferSettingClosure1x2x1(this@NewPlatformTransferFragmentPresenter, this)
                            , thisSession)
                    }
                    // Reloads with isCheck false, which caches the main setting again and calls
                    // the fragment's updateSetting directly.
                    getPlatformTransferMainSetting()
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiUpdatePlatformTransferSetting, it, fragment())
            }

    }

    /**
     * Fetches a balance for the balance window and returns the promise with its handlers attached,
     * so callers can chain further done or fail callbacks.
     */
    internal fun balanceWindowGetBalance(gameType: String, subGameType: String): Promise<Pair<ErrorResp?, DataResp<GetBalanceResp>?>, Throwable, Void> {
        return apiGame.ApiGetBalance(GetBalanceReq(gameType, subGameType))
            .done {
                it.first?.apply {
                    // Inside apply, it still refers to the done callback's pair, so the closure
                    // gets the whole pair, not just the ErrorResp; this runOnMainThreadInLifecycle
                    // call passes no session.
                    this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                        NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure1x1x1(this@NewPlatformTransferFragmentPresenter, gameType, subGameType, it))
                }

                it.second?.apply {
                    // The success closure is posted only when data is non-null; a DataResp with
                    // null data posts nothing.
                    this.data?.apply {
                        this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                            NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure1x2x1(this@NewPlatformTransferFragmentPresenter, gameType, subGameType, this))
                    }
                }
            }.fail {
                // The failure closure receives only the Throwable, not the presenter.
                this@NewPlatformTransferFragmentPresenter.runOnMainThreadInLifecycle(
                    NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure2x1(it))
            }
    }

    //API使用的gameType不同, 用此track上次getBalance哪個遊戲的資訊
    private var lastReqGameBalance = 0
}
