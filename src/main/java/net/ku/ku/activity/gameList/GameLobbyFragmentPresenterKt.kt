/*
 * Connects a GameLobbyFragment to the game, member-info and authorization APIs and sends each
 * result back to that fragment. Most methods take the wrapper session before the request. In their
 * done or fail callbacks they look up the fragment and skip the work when it is null, then post UI
 * work through runOnMainThreadInLifecycle with that session. Many responses come as pairs: first
 * holds an error response and second holds the data, and each side is handled on its own when it
 * is non-null. Game calls use a model built on MxOkHttp.getClientByLong(), member-info uses a
 * default BaseModel, and authorization gets both models.
 */
package net.ku.ku.activity.gameList

import android.util.Base64
import androidx.core.text.HtmlCompat
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetBalanceReq
import net.ku.ku.data.api.request.GetGameListReq
import net.ku.ku.data.api.request.VerifyLobbyProtectCodeReq
import net.ku.ku.data.api.request.VerifyLobbyProtectCypherReq
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class GameLobbyFragmentPresenterKt
constructor(fragment: GameLobbyFragment) : FragmentPresenter<GameLobbyFragment>(fragment) {
    private val baseModel: BaseModel = BaseModel()

    // This second model is shared by apiGame and passed as the third argument to apiAuthorize, so
    // those calls run on the client from getClientByLong instead of the default one.
    private val baseModel4TP: BaseModel = BaseModel(MxOkHttp.getClientByLong())

    private val apiGame = BasePresenter.ApiGame(baseModel4TP)

    // The language code resource is read once, when the presenter is built, and is not read again
    // for later requests.
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))

    private val apiAuthorize = BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)

    // The request carries the web domain stored in shared preferences. isCheckSwitch goes
    // unchanged to whichever fragment callback runs. An API error passes its error response to
    // getLobbyGamesFail, while a failed task passes null.
    fun getGameList(gameType: String?, subGameType: String?, isCheckSwitch: Boolean) {
        val req = GetGameListReq(gameType, subGameType, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString()), AppApplication.applicationContext.getString(R.string.LanguageCode))
        // The session is read now, before the asynchronous call, and is handed to
        // runOnMainThreadInLifecycle along with the later callback.
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiGetLobbyGames(req).done { gameListResp ->
            this.fragment()?.apply {
                runOnMainThreadInLifecycle({
                    // The error side and the data side are checked separately, so a pair holding
                    // both calls getLobbyGamesFail first and then updateGameList.
                    gameListResp.first?.let { errorResp ->
                        this.getLobbyGamesFail(errorResp, isCheckSwitch)
                    }
                    gameListResp.second?.let { dataResp ->
                        this.updateGameList(dataResp.data, isCheckSwitch)
                    }
                }, session)
            }
        }.fail { errorResp ->
            Report.addApiFailureLog(ApiFailure.ApiGetLobbyGames.getName(), errorResp)
            this.fragment()?.apply {
                runOnMainThreadInLifecycle({
                    this.getLobbyGamesFail(null, isCheckSwitch)
                }, session)
            }
        }
    }

    // Error codes are mapped to balance updates. For example, SC1206 or SC1207 clears the balance
    // with updateBalance(null, null), and SC4008 passes the enum as the second argument.
    fun checkBalance(gameType: String?, subGameType: String?) {
        val req = GetBalanceReq(gameType, subGameType)
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiGetBalance(req).done { kuBalanceResp ->
            this.fragment()?.apply {
                runOnMainThreadInLifecycle({
                    kuBalanceResp.first?.let {
                        // The lambda returns true only for the three codes it handles. For any
                        // other code it returns false, so that code is not marked as handled here.
                        KuHelper.onApiStatusCode(it, this) { _ ->
                            val errorEnum: StatusCode? = StatusCode.getEnum(it.error.code)
                            return@onApiStatusCode when (errorEnum) {
                                StatusCode.SC1206,
                                StatusCode.SC1207 -> {
                                    this.updateBalance(null, null)
                                    true
                                }
                                StatusCode.SC4008 -> {
                                    this.updateBalance(null, errorEnum)
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                    }
                    kuBalanceResp.second?.let { dataResp ->
                        this.updateBalance(dataResp.data, null)
                    }
                }, session)
            }
        }.fail { errorResp ->
            KuHelper.onTaskFailure(ApiFailure.ApiGetBalance, errorResp, this.fragment())
        }
    }

    // The error side is handled outside runOnMainThreadInLifecycle, and only the data delivery is
    // posted with the session. A failed task is only logged, and the fragment gets no update.
    fun getGameEventDataList() {
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiGetGameEventDataList().done { gameEventDataListResp ->
            this.fragment()?.apply {
                gameEventDataListResp.first?.let {
                    KuHelper.onApiStatusCode(it, this) { _ ->
                        StatusCode.getEnum(it.error.code)
                        // Every API error is logged as an ApiResponseException, whatever its
                        // status code, and the lambda always returns true.
                        Report.addApiFailureLog(ApiFailure.ApiGetGameEventDataList.getName(), ApiResponseException("ApiError", it))
                        return@onApiStatusCode true
                    }
                }
                gameEventDataListResp.second?.let { dataResp ->
                    runOnMainThreadInLifecycle({
                        this.getGameEventDataList(dataResp.data)
                    }, session)
                }
            }
        }.fail { errorResp ->
            Report.addApiFailureLog(ApiFailure.ApiGetGameEventDataList.getName(), errorResp)
        }
    }

    // The code goes through toByteArray with Kotlin's default UTF-8 and NO_WRAP, so no line breaks
    // are added. For example, "1234" becomes "MTIzNA==".
    fun verifyLobbyProtectCode(code: String, gameID: String?, subGameID: String?) {
        // The code is sent Base64-encoded
        val encodedCode = Base64.encodeToString(code.toByteArray(), Base64.NO_WRAP)
        val req = VerifyLobbyProtectCodeReq(encodedCode, gameID, subGameID)
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiVerifyLobbyProtectCode(req).done { verifyLobbyProtectCodeResp ->
            this.fragment()?.apply {
                // The result is handled by a closure object that gets the response, the presenter,
                // the fragment and gameID. subGameID is used only in the request.
                runOnMainThreadInLifecycle(GameLobbyFragmentPresenterVerifyLobbyProtectCodeClosure1x1(verifyLobbyProtectCodeResp, this@GameLobbyFragmentPresenterKt, this, gameID), session)
            }
        }.fail { errorResp ->
            KuHelper.onTaskFailure(ApiFailure.ApiVerifyLobbyProtectCode, errorResp, this.fragment())
        }
    }

    fun verifyLobbyProtectCypher(cypher: String, gameID: String, subGameID: String) {
        // Unlike verifyLobbyProtectCode, the cypher is placed in the request without encoding.
        val req = VerifyLobbyProtectCypherReq(cypher, gameID, subGameID)
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiVerifyLobbyProtectCypher(req).done { verifyLobbyProtectCypherResp ->
            this.fragment()?.apply {
                runOnMainThreadInLifecycle(GameLobbyFragmentPresenterVerifyLobbyProtectCypherClosure1x1(verifyLobbyProtectCypherResp, this@GameLobbyFragmentPresenterKt, this), session)
            }
        }.fail { errorResp ->
            KuHelper.onTaskFailure(ApiFailure.ApiVerifyLobbyProtectCypher, errorResp, this.fragment())
        }
    }

    fun getCompetenceAppConfig(type: Int) {
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        // The fragment is looked up before the request, so no call is made when it is already
        // gone.
        this.fragment()?.apply {
            apiAuthorize.ApiGetCompetenceAppConfig().done {
                runOnMainThreadInLifecycle(GameLobbyFragmentPresenterGetCompetenceAppConfigClosure1x1(it, this, type, this@GameLobbyFragmentPresenterKt), session)
            }.fail { errorResp ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetCompetenceAppConfig, errorResp, this@GameLobbyFragmentPresenterKt.fragment())
                runOnMainThreadInLifecycle({
                    this.doCheckConfig(type)
                }, session)
            }
        }
    }

    fun getLoggedInInfo(type: Int) {
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        this.fragment()?.apply {
            // A successful data side updates KuCache directly in the callback, without
            // runOnMainThreadInLifecycle. An error side in the pair is ignored.
            apiMemberInfo.ApiGetLoggedinInfo().done { getLoggedInInfoResp ->
                getLoggedInInfoResp.second?.let { resp ->
                    KuCache.getInstance().updateLoggedInInfo(resp.data)
                }
            }.fail { errorResp ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetLoggedinInfo, errorResp, this@GameLobbyFragmentPresenterKt.fragment())
            }.always { _, _, _ ->
                runOnMainThreadInLifecycle({
                    // This runs in always, so doCheckConfig(type) follows both success and
                    // failure, after the done or fail handler.
                    this.doCheckConfig(type)
                }, session)
            }
        }
    }

    fun getBalanceForUpdateTop(game: Game) {
        // This uses the same balance API as checkBalance, but the types come from the Game:
        // platform.gameType and subGameType.
        val req = GetBalanceReq(game.platform.gameType, game.subGameType)
        val session: FragmentPresenter.Session<GameLobbyFragment> = this.wrapper.session
        apiGame.ApiGetBalance(req).done { resp ->
            this.fragment()?.apply {
                // The closure also gets the session, in addition to the presenter and the
                // fragment.
                runOnMainThreadInLifecycle(GameLobbyFragmentPresenterGetBalanceForUpdateTopClosure1x1(resp, this@GameLobbyFragmentPresenterKt, session, this), session)
            }
        }.fail { errorResp ->
            KuHelper.onTaskFailure(ApiFailure.ApiGetBalance, errorResp, this.fragment())
        }
    }

    // No session or fragment is involved. The done value is a nullable error response, and null
    // counts as alive, so function runs only in that case. A failed task is only logged, and
    // function is not called.
    fun checkMemberIsAlive(function: () -> Unit) {
        apiAuthorize.ApiMemberIsAlive().done {
            it?.let { errorResp ->
                when (StatusCode.getEnum(errorResp.error.code)) {
                    StatusCode.SC4000 -> {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.ku_main_reject_ban, true))
                    }
                    StatusCode.SC4002 -> {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.ku_main_ban, true))
                    }
                    else -> {
                        // For codes other than SC4000 and SC4002, the server's message is parsed
                        // as compact HTML and shown in a blocking dialog.
                        KuDialogHelper.showAndBlock(DialogMessage(HtmlCompat.fromHtml(errorResp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT), true))
                    }
                }
            } ?: run {
                function()
            }
        }.fail {
            Report.addApiFailureLog(ApiFailure.ApiMemberIsAlive.getName(), it)
        }
    }
}
