/*
 * Presenter for the index fragment that wraps the game, announcement, member, customer-service,
 * event and platform-transfer APIs. Each public method captures the wrapper's session and starts
 * one request. It sorts the result into an error response (first) or a data response (second) and
 * hands UI work to a closure object run through runOnMainThreadInLifecycle with that session. Some
 * flows chain requests: the member balance info call leads to checkAccount, and checkAccount leads
 * to getBalance. Shared results such as the main balance, maintenance flags and the draw page
 * categories are written straight into the KuCache singleton from the callbacks.
 */
package net.ku.ku.activity.main

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.CheckPlatformTransactionMaintainSettingEnableReq
import net.ku.ku.data.api.request.GetBalanceReq
import net.ku.ku.data.api.request.GetForwardGameUrlReq
import net.ku.ku.data.api.request.PlatformTransferReq
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.Platform
import net.ku.ku.value.StatusCode

/**
 * Takes the fragment it serves and passes it to FragmentPresenter; fragment() is read back on
 * every error path, and the code allows it to be null through safe calls.
 */
class IndexFragmentPresenter(fragment: IndexFragmentKt) :
    FragmentPresenter<IndexFragmentKt>(fragment) {
    //Api
    private val baseModel = BaseModel()
    /**
     * Second model built on the client returned by MxOkHttp.getClientByLong(); the game API and
     * the transfer API use it, while the other APIs share the default baseModel.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())
    /**
     * Every game-related request in this presenter, including checkAccount, getBalance and
     * getForwardGameUrl, goes through this model rather than baseModel.
     */
    private val apiGame = BasePresenter.ApiGame(baseModel4TP)
    private val apiEvents = BasePresenter.ApiEvents(baseModel)
    private val apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
    /**
     * The language code is read from resources once, when the presenter is built, and is fixed for
     * its lifetime.
     */
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiCustomer = BasePresenter.ApiCustomer(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    /**
     * Gets both models, so transfer calls can use either client.
     */
    private val apiPlatformTransfer = BasePresenter.ApiPlatformTransfer(baseModel, baseModel4TP)

    /**
     * 取得遊戲商維護狀態
     */
    fun getPlatformMaintainSettingNow() {
        // Read before the request starts, so every later dispatch in the callbacks uses the
        // session value from call time rather than one read when the response arrives.
        val session = this.wrapper.session
        // done gets a pair: first is set on an API error response, second on a data response, and
        // each is checked separately with let; fail covers a failed task with no response.
        apiGame.ApiGetPlatformMaintainSettingNow().done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { resp ->
                    val statusCode = StatusCode.getEnum(resp.error.code)
                    // The Boolean of each branch is the answer returned to
                    // KuHelper.onApiStatusCode: SC1002 and SC1003 are logged and answer true,
                    // while any other code answers false.
                    when (statusCode) {
                        StatusCode.SC1002,
                        StatusCode.SC1003 -> {
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetRevealableNewsByCondition.getName(),
                                ApiResponseException("ApiError", resp)
                            )
                            true
                        }

                        else -> false
                    }
                }
            }

            // The closure gets the presenter and the data, and runs through the lifecycle-aware
            // main-thread runner with the captured session.
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetPlatformMaintainSettingNowClosure1x2x1(this, dataResponse),
                    session
                )
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetPlatformMaintainSettingNowClosure2x1(e), session)
        }
    }

    /**
     * 取得入口遊戲商類別試玩開關
     */
    fun getPlatformEntranceTypeEnable() {
        val session = this.wrapper.session
        apiGame.ApiGetPlatformEntranceTypeEnable().done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { resp ->
                    val statusCode = StatusCode.getEnum(resp.error.code)
                    // Same split as the maintenance call: SC1002 and SC1003 are logged under this
                    // API's failure name and answer true; other codes answer false.
                    when (statusCode) {
                        StatusCode.SC1002,
                        StatusCode.SC1003 -> {
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetPlatformEntranceTypeEnable.getName(),
                                ApiResponseException("ApiError", resp)
                            )
                            true
                        }

                        else -> false
                    }
                }
            }
            // On success only the closure runs; this presenter stores nothing here.
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetPlatformEntranceTypeEnableClosure1x2x1(this, dataResponse),
                    session
                )
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetPlatformEntranceTypeEnableClosure2x1(e), session)
        }
    }


    /**
     * 取得遊戲商接待得規則
     */
    fun getAllPlatformAccessRule() {
        val session = this.wrapper.session
        apiGame.ApiGetAllPlatformAccessRule().done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { resp ->
                    val statusCode = StatusCode.getEnum(resp.error.code)
                    // SC1002 and SC1003 are logged and answer true; every other code answers false
                    // to KuHelper.onApiStatusCode.
                    when (statusCode) {
                        StatusCode.SC1002,
                        StatusCode.SC1003 -> {
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetAllPlatformAccessRule.getName(),
                                ApiResponseException("ApiError", resp)
                            )
                            true
                        }

                        else -> false
                    }
                }
            }

            // Data goes to the closure on the main thread; a failed task is routed to the second
            // closure below.
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetAllPlatformAccessRuleClosure1x2x1(this, dataResponse), session)
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetAllPlatformAccessRuleClosure2x1(e), session)
        }
    }

    /**
     * 取得公告
     */
    fun getRevealableNewsByCondition() {
        val session = this.wrapper.session
        // A one-element list containing the value 7, used as the bulletin type filter for the
        // request.
        val bulletinTypeList = arrayListOf<Int>(7)
        // Sends the filter together with the resource language code, so the announcements come
        // back in the app's language.
        val req = BulletinReq(bulletinTypeList,AppApplication.applicationContext.getString(R.string.LanguageCode))
        apiAnnouncement.ApiGetRevealableNewsByMultipleCondition(req).done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { b ->
                    val statusCode = StatusCode.getEnum(b.error.code)
                    // SC1003 answers true without a log entry, SC1002 and SC2001 are logged and
                    // answer true, and other codes answer false.
                    when (statusCode) {
                        StatusCode.SC1003 -> true
                        StatusCode.SC1002 -> {
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetRevealableNewsByCondition.getName(),
                                ApiResponseException("ApiError", b)
                            )
                            true
                        }
                        StatusCode.SC2001 -> {
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetRevealableNewsByCondition.getName(),
                                ApiResponseException("ApiError", b)
                            )
                            true
                        }
                        else -> false // 其他 errorCode
                    }
                }
            }
            // 驗證返回成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetRevealableNewsByConditionClosure1x2x1(this, dataResponse), session)
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetRevealableNewsByConditionClosure2x1(e), session)
        }
    }


    /**
     * 取得使用者是否存款成功
     */
    fun getIsDepositSuccessed() {
        val session = this.wrapper.session
        // Unlike the other calls, the error response bypasses KuHelper.onApiStatusCode and goes
        // straight to its own closure, so the closure decides how to show it.
        apiMemberInfo.ApiGetIsDepositSuccessed().done { pair ->
            pair.first?.let { errorResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetIsDepositSuccessedClosure1x1x1(errorResponse), session
                )
            }
            //成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetIsDepositSuccessedClosure1x2x1(dataResponse), session
                )
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetIsDepositSuccessedClosure2x1(e), session)
        }
    }

    /**
     * 取得line聊天室
     */
    fun getLineLink() {
        val session = this.wrapper.session
        // Errors use the default KuHelper.onApiStatusCode handling with no callback. There is no
        // fail branch, so a failed task produces no dispatch here.
        apiCustomer.ApiGetOnlineCSQQNumber().done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment())
            }
            // 成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetLineLinkClosure1x2x1(this, dataResponse), session)
            }
        }
    }

    /**
     * 取得會員資訊
     * 子娛樂城遊戲畫面需要做試玩判斷
     */
    fun getMemberBalanceInfo(event: Int, game: Game) {
        // The event code travels down the whole chain (checkAccount, getBalance) so the final
        // closure knows which action started it.
        val session = this.wrapper.session
        apiMemberInfo.ApiGetMemberBalanceInfo().done { pair ->
            // 判斷遊戲是否有試玩, 有試玩就要call anchor
            if (game.hasFreePoint) {
                // Runs inside done, so the anchor balance is requested only after the member info
                // call resolves, whether it returned an error or data; a failed task skips it.
                getAnchorBalance()
            }
            pair.first?.let {
                // This dispatch passes the session inside the closure's constructor instead of as
                // the runner's second argument, and it gets the whole pair.
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetMemberBalanceInfoClosure1x1x1(pair, this, session, event)
                )
            }
            // 會員資訊成功
            pair.second?.let { dataResponse ->
                checkAccount(event, game)
                // checkAccount is started first; the cached main balance is set right after, from
                // this thread, not through the main-thread runner.
                KuCache.getInstance().mainAccountBalance = dataResponse.data.balanceAmount
            }
        }.fail { e ->
            KuHelper.onTaskFailure(ApiFailure.ApiGetMemberBalanceInfo, e, fragment())
        }
    }

    /**
     * Both outcomes and the failure are handed to closures; the success closure gets the whole
     * pair, not only the data.
     */
    fun getAnchorBalance() {
        val session = this.wrapper.session
        apiGame.ApiGetAnchorBalance().done { pair ->
            pair.first?.let {
                // The error closure gets only the presenter; the error response itself is not
                // passed on.
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetAnchorBalanceClosure1x1x1(this), session)
            }
            //成功
            pair.second?.let {
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetAnchorBalanceClosure1x2x1(this, pair), session)
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetAnchorBalanceClosure2x1(this), session)
        }
    }

    /**
     * 前端帳號在子娛樂城存在
     */
    private fun checkAccount(event: Int, game: Game) {
        // Uses the same game type and sub game type that getBalance receives on success, so both
        // calls address the same platform.
        val req = GetBalanceReq(game.platform.gameType, game.subGameType)
        val session = this.wrapper.session
        apiGame.ApiCheckAccount(req).done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { b ->
                    val statusCode = StatusCode.getEnum(b.error.code)
                    // SC4000, SC4001, SC4002, SC4004 and SC4014 answer false. Any other code is
                    // sent to a closure with its status code, and answers true.
                    when (statusCode) {
                        StatusCode.SC4000,
                        StatusCode.SC4001,
                        StatusCode.SC4002,
                        StatusCode.SC4004,
                        StatusCode.SC4014 -> false
                        else -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterCheckAccountClosure1x1x1x1(this, event, statusCode), session
                            )
                            true
                        }
                    }
                }
            }
            // ChecakAccount 成功
            pair.second?.let {
                // Only reached when the account check returns data; an error or a failed task ends
                // the chain here, and a failed task is only logged.
                getBalance(event, game.platform.gameType, game.subGameType)
            }
        }.fail { e ->
            Report.addApiFailureLog(ApiFailure.ApiCheckAccount.getName(), e)
        }
    }

    /**
     * 取得子娛樂金額
     */
    private fun getBalance(event: Int, gameType: String, subGameType: String) {
        // Built the same way as the checkAccount request.
        val req = GetBalanceReq(gameType, subGameType)
        val session = this.wrapper.session
        apiGame.ApiGetBalance(req).done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { b ->
                    val statusCode = StatusCode.getEnum(b.error.code)
                    // SC1206 and SC1207 go to one closure that gets only the event. SC1216,
                    // SC1217, SC5999 and SC4008 go to another closure that also gets the status
                    // code. Both groups answer true.
                    when (statusCode) {
                        StatusCode.SC1206,
                        StatusCode.SC1207 -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterGetBalanceClosure1x1x1x1(
                                    this, event
                                ), session
                            )
                            true
                        }
                        StatusCode.SC1216,
                        StatusCode.SC1217,
                        StatusCode.SC5999,
                        StatusCode.SC4008 -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterGetBalanceClosure1x1x1x2(this, event, statusCode), session)

                            true
                        }

                        else -> {
                            // Codes outside both groups answer false.
                            false
                        }
                    }
                }
            }
            //返回成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetBalanceClosure1x2x1(
                        this,
                        event,
                        dataResponse,
                        gameType
                    ), session
                )
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(IndexFragmentPresenterGetBalanceClosure2x1(this), session)
            // The closure is queued before the failure is logged.
            Report.addApiFailureLog(ApiFailure.ApiGetBalance.getName(), e)
        }

    }

    /**
     * 取得遊戲商維護狀態
     */
    fun getPlatformMaintainStatus(gameType: String) {
        val session = this.wrapper.session
        // Asks whether transfers for this one game type are under maintenance.
        val req = CheckPlatformTransactionMaintainSettingEnableReq(gameType)
        apiGame.ApiCheckPlatformTransactionMaintainSettingEnable(req)
            .done { pair ->
                // 驗證返回失敗
                pair.first?.let { errorResponse ->
                    KuHelper.onApiStatusCode(errorResponse, fragment()) {
                        // Every status code answers true; the branch then marks the platform as
                        // under maintenance whatever the code was.
                        true
                    }
                    // The per-game-type flag in KuCache is set to true for any error response and
                    // to false for a data response. A failed task leaves the flag unchanged.
                    KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, true)
                    //打API成功但遊戲商維護中 , 變更遊戲商維護狀態
                    runOnMainThreadInLifecycle(IndexFragmentPresenterGetPlatformMaintainStatusClosure1x1x2(this), session)
                }
                // The data itself is not read; its presence alone clears the maintenance flag.
                pair.second?.let {dataResp ->
                    KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, false)
                }
            }.fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiCheckPlatformTransactionMaintainSettingEnable, e, fragment())
                // The failure is reported before the closure is queued; the cached flag keeps
                // whatever value it had.
                runOnMainThreadInLifecycle(IndexFragmentPresenterGetPlatformMaintainStatusClosure2x1(this), session)
            }
    }

    /**
     *  進入遊戲判斷
     */
    fun startGameForType(event: Int, game: Game) {
        // Logs the sub game type with a fixed false value.
        Constant.LOGGER.warn(
            "startGameForType:{} feature_enable_ts:{}",
            game.subGameType,
            false
        )
        // Routes by pageType. "KU_LOBBY_GAME" opens the lobby fragment. "KU_WEB_LOBBY_GAME" first
        // fetches a forward URL with useFragment set to true. Any other value, including an
        // unknown one, opens the multi-window web activity. If fragment() is null, the first and
        // last cases do nothing.
        when (game.pageType) {
            "KU_LOBBY_GAME" ->
                fragment()?.goLobbyFragment(game)
            "KU_WEB_LOBBY_GAME" ->
                getForwardGameUrl(event, game, true)
            else -> fragment()?.goMultiWindowWebActivity(game)
        }
    }

    /**
     * 額度轉換
     */
    fun submitTransaction(event: Int, fromGameType: String?, toGameType: String, transferAmount: BigDecimal?) {
        // fromGameType and transferAmount may be null and are passed into the request unchanged.
        val req = PlatformTransferReq(fromGameType, toGameType, transferAmount)
        val session = this.wrapper.session

        // The closures below get this value rather than the parameter.
        val realToGameType = toGameType
        apiPlatformTransfer.ApiTransferGamePoint(req).done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { b ->
                    val statusCode = StatusCode.getEnum(b.error.code)
                    // Each branch's Boolean is returned to KuHelper.onApiStatusCode. Most branches
                    // dispatch a closure and answer true. SC1218 dispatches a closure but answers
                    // false. SC1222 answers true with no action. Codes not listed answer false.
                    when (statusCode) {
                        StatusCode.SC4002 -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterSubmitTransactionClosure1x1x1x5(this), session)
                            true
                        }
                        StatusCode.SC1002 -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterSubmitTransactionClosure1x1x1x1(this, realToGameType), session)
                            true
                        }
                        StatusCode.SC1218 -> {
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterSubmitTransactionClosure1x1x1x3(this, event, statusCode),
                                session)
                            false
                        }
                        StatusCode.SC1222 -> true
                        StatusCode.SC1201,
                        StatusCode.SC1223 -> {
                            // SC1201 and SC1223 share one closure that gets the full error
                            // response.
                            runOnMainThreadInLifecycle(
                                IndexFragmentPresenterSubmitTransactionClosure1x1x1x4(this, errorResponse), session)
                            true
                        }

                        StatusCode.SC1216,
                        StatusCode.SC1217 -> {
                            // Shown directly from the callback, with the fragment, before the
                            // closure is queued; the other branches leave UI work to closures.
                            KuDialogHelper.showAndBlock(
                                DialogMessage(fragment(), R.string.fast_trans_dialog_system_busy))
                            runOnMainThreadInLifecycle(IndexFragmentPresenterSubmitTransactionClosure1x1x1x2(this), session)
                            true
                        }

                        // Chooses the message by the target platform. For example, a toGameType
                        // equal to Platform.LC.gameType gives the lc message, one equal to
                        // Platform.AP.gameType gives the ap message, and any other value keeps the
                        // ky message.
                        StatusCode.SC1231 -> {
                            var message = R.string.platform_trans_ky_balance_not_enough
                            if (Platform.LC.gameType == toGameType) {
                                message = R.string.platform_trans_lc_balance_not_enough
                            } else if (Platform.AP.gameType == toGameType) {
                                message = R.string.platform_trans_ap_balance_not_enough
                            }
                            // This dialog is built from fromGameType instead of the fragment used
                            // in the busy-system branch.
                            KuDialogHelper.showAndBlock(
                                DialogMessage(fromGameType, message))
                            true
                        }

                        else -> false
                    }
                }
            }
            // The success closure gets the data, the target game type, the event and the requested
            // amount.
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterSubmitTransactionClosure1x2x1(
                        dataResponse,
                        realToGameType,
                        this,
                        event,
                        transferAmount
                    ), session
                )
            }
        }.fail { e ->
            KuHelper.onTaskFailure(ApiFailure.ApiTransferGamePoint, e, fragment())
        }.always { _, resolved, _ ->
            runOnMainThreadInLifecycle(
                IndexFragmentPresenterSubmitTransactionClosure3x1(resolved, realToGameType, this), session
            )
        }
    }

    /**
     * 取得遊戲連結
     */
    private fun getForwardGameUrl(event: Int, game: Game, useFragment: Boolean) {
        val gameType = game.platform.gameType
        val subGameType = game.subGameType
        // The web domain string stored in shared preferences under Key.WebDomain is sent as the
        // request's type id.
        val typeId = MxSharedPreferences.getSpString(
            AppApplication.applicationContext,
            Key.WebDomain.toString()
        )
        val req = GetForwardGameUrlReq(gameType, subGameType, typeId)
        val session = this.wrapper.session
        // Errors use default KuHelper.onApiStatusCode handling. Data goes to a closure that also
        // gets the game and the useFragment flag, which startGameForType sets to true.
        apiGame.ApiGetForwardGameUrl(req).done { pair ->
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment())
            }
            // forwardGame 成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetForwardGameUrlClosure1x2x1(
                        this,
                        event,
                        dataResponse,
                        game,
                        useFragment
                    ), session
                )
            }
        }.fail { e ->
            KuHelper.onTaskFailure(ApiFailure.ApiGetForwardGameUrl, e, fragment())
        }
    }

    /**
     * 黑名單遊戲清單
     */
    fun getBlackGameList() {
        val session = this.wrapper.session
        apiGame.ApiGetBlackGameList().done { pair ->
            // 驗證返回失敗
            pair.first?.let { errorResponse ->
                KuHelper.onApiStatusCode(errorResponse, fragment()) { b ->
                    val statusCode = StatusCode.getEnum(b.error.code)
                    // SC4000, SC4001, SC4002 and SC4014 answer false. Every other code is logged
                    // and answers true.
                    when (statusCode) {
                        StatusCode.SC4000,
                        StatusCode.SC4001,
                        StatusCode.SC4002,
                        StatusCode.SC4014 -> false
                        else -> {
                            // pair.first is not null here, because this runs inside its let; the
                            // !! only restates that.
                            Report.addApiFailureLog(
                                ApiFailure.ApiGetBlackGameList.getName(),
                                ApiResponseException("ApiError", pair.first!!)
                            )
                            true
                        }
                    }
                }
            }
            // 返回成功
            pair.second?.let { dataResponse ->
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetBlackGameListClosure1x2x1(
                        this,
                        dataResponse
                    ), session
                )
            }
        }.fail { e ->
            Report.addApiFailureLog(ApiFailure.ApiGetBlackGameList.getName(), e)
        }
    }

    /**
     * 獲取開獎啟用項目
     */
    fun getShowDrawPageCategory() {
        val session = this.wrapper.session
        // Only a data response is handled; an error response is ignored, and a failed task is only
        // logged.
        apiEvents.ApiGetShowDrawPageCategory().done { pair ->
            // 成功
            pair.second?.let {
                // The data is stored in the KuCache tag map, keyed by the API's string resource
                // id, before the closure is queued. The closure gets only the presenter, so it
                // reads the result from that cache.
                KuCache.getInstance().tag().put(
                    R.string.ApiGetShowDrawPageCategory,
                    pair.second!!.data
                )
                runOnMainThreadInLifecycle(
                    IndexFragmentPresenterGetShowDrawPageCategoryClosure1x1x1(this), session
                )
            }
        }.fail { e ->
            Report.addApiFailureLog(ApiFailure.ApiGetShowDrawPageCategory.getName(), e)
        }
    }
}
