/*
 * Requests forward URLs from the game API (for a game, the video forum, the TS live page and a
 * lobby game) and passes the results or errors to NewWebViewActivity. Each method reads the saved
 * web domain, calls apiGame, and gets back a pair: the first item is an error response and the
 * second is a success payload. Errors go through KuHelper.onApiStatusCode with a lambda that
 * returns true when its branch has handled the code itself, and false for codes it leaves to
 * onApiStatusCode. When the task itself fails, the error goes to KuHelper.onTaskFailure with that
 * endpoint's ApiFailure code. Results that touch the activity are wrapped in activityCall.
 */
package net.ku.ku.activity.webView

import androidx.core.text.HtmlCompat
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetForwardGameUrlReq
import net.ku.ku.data.api.request.GetForwardLobbyGameUrlReq
import net.ku.ku.module.common.appstate.ActivityPresenter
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

class NewWebViewActivityPresenter(activity: NewWebViewActivity) : ActivityPresenter<NewWebViewActivity>(activity) {

    /**
     * baseModel backs apiMemberInfo, while baseModel4TP is built on MxOkHttp.clientByLong and
     * backs every game request below.
     */
    val baseModel = BaseModel()
    val baseModel4TP = BaseModel(MxOkHttp.clientByLong)

    val apiGame = BasePresenter.ApiGame(baseModel4TP)
    /**
     * apiMemberInfo is built with the language code read from string resources.
     */
    val apiMemberInfo = BasePresenter.ApiMemberInfo( baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))

    fun getForwardGameUrl(game: Game){
        // The domain is read once per call and used twice: in the request and in the success
        // callback. The activity therefore receives the same domain the URL was requested with.
        val currentDomain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
        val req = GetForwardGameUrlReq(game.platform.gameType, game.subGameType, currentDomain)
        apiGame.ApiGetForwardGameUrl(req).done {
            // The pair's first item is non-null only when the API answered with an error status.
            it.first?.let { error ->
                KuHelper.onApiStatusCode(error , activity()) { errorResp ->
                    val statusCode = StatusCode.getEnum(errorResp.error.code)
                    return@onApiStatusCode when (statusCode) {
                        StatusCode.TSC6002->{
                            // TSC6002 starts the whole request again with the same game. The retry
                            // re-reads the domain from preferences, then the code is logged.
                            getForwardGameUrl(game)
                            Report.addApiFailureLog("TSC6002", errorResp.error.message)
                            return@onApiStatusCode true
                        }
                        StatusCode.SC5999->{
                            Report.addApiFailureLog("SC5999", errorResp.error.message)
                            // SC5999 shows the timeout text with the endpoint's failure code
                            // appended, e.g. "<timeout text> #<ApiGetForwardGameUrl.code>". It
                            // then also reports the raw message through getForwardGameUrlError.
                            activityCall {
                                activity()?.defaultError(statusCode , AppApplication.applicationContext.getString(R.string.dialog_api_timeout)+" #${ApiFailure.ApiGetForwardGameUrl.code}")
                                activity()?.getForwardGameUrlError(errorResp.error.message)
                            }
                            return@onApiStatusCode true
                        }
                        StatusCode.SC4018->{
                            Report.addApiFailureLog("SC4018", errorResp.error.message)
                            // SC4018 shows the server message parsed as compact-mode HTML in a
                            // blocking dialog. This step is not wrapped in activityCall.
                            KuDialogHelper.showAndBlock(DialogMessage(HtmlCompat.fromHtml(errorResp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT), true))
                            return@onApiStatusCode true
                        }
                        // These three codes return false, so onApiStatusCode deals with them
                        // rather than this method.
                        StatusCode.SC4000,StatusCode.SC4001,StatusCode.SC4002->{
                            return@onApiStatusCode false
                        }
                        else->{
                            activityCall {
                                activity()?.getForwardGameUrlError(errorResp.error.message)
                            }
                            return@onApiStatusCode true
                        }
                    }
                }
            }
            // Success hands the game, the returned data and the domain to the activity, passing
            // null as the third argument.
            it.second?.let { result ->
                activityCall {
                    activity()?.updatePlatformGameResult(game, result.data, null, currentDomain)
                }
            }
        }.fail {
            // This runs for task failures, not for API error codes, which arrive through done.
            KuHelper.onTaskFailure(ApiFailure.ApiGetForwardGameUrl, it, activity())
        }
    }

    fun getForwardVideoForumUrl(){
        val currentDomain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
        // There is no request object here; the domain is used only when forwarding the success
        // data.
        apiGame.ApiGetForwardVideoForumUrl().done {
            it.first?.let { error ->
                KuHelper.onApiStatusCode(error , activity()) { errorResp ->
                    val statusCode = StatusCode.getEnum(errorResp.error.code)
                    return@onApiStatusCode when (statusCode) {
                        StatusCode.TSC6002-> {
                            // As in getForwardGameUrl, TSC6002 simply calls this method again.
                            getForwardVideoForumUrl()
                            Report.addApiFailureLog("TSC6002", errorResp.error.message)
                            true
                        }
                        StatusCode.SC4018->{
                            Report.addApiFailureLog("SC4018", errorResp.error.message)
                            KuDialogHelper.showAndBlock(DialogMessage(HtmlCompat.fromHtml(errorResp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT), true))
                            true
                        }
                        // Only SC4002 is left to onApiStatusCode here; SC4000 and SC4001 fall to
                        // the else branch.
                        StatusCode.SC4002->{
                            false
                        }
                        else -> {
                            // Any other code hands statusCode and errorResp to a closure object
                            // that runs through activityCall.
                            activityCall(NewWebViewActivityPresenterGetForwardVideoForumUrlClosure1x1x1x1(this@NewWebViewActivityPresenter, statusCode, errorResp))
                            true
                        }
                    }
                }
            }
            // The success data and the domain are captured in a closure object run through
            // activityCall.
            it.second?.let { data ->
                activityCall(NewWebViewActivityPresenterGetForwardVideoForumUrlClosure1x2x1(this@NewWebViewActivityPresenter, data, currentDomain))
            }
        }.fail{
            KuHelper.onTaskFailure(ApiFailure.ApiGetForwardVideoForumUrl, it, activity())
        }
    }

    fun getForwardTSOnLiveUrl() {
        val currentDomain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
        // Unlike the video forum call, this endpoint takes the domain as an argument.
        apiGame.ApiGetForwardTSOnLiveUrl(currentDomain).done {
            it.first?.let { error ->
                KuHelper.onApiStatusCode(error , activity()) { errorResp ->
                    val statusCode = StatusCode.getEnum(errorResp.error.code)
                    return@onApiStatusCode when (statusCode) {
                        StatusCode.TSC6002->{
                            getForwardTSOnLiveUrl()
                            Report.addApiFailureLog("TSC6002", errorResp.error.message)
                            true
                        }
                        // SC4002 is the only code returned as false. SC4018 has no branch of its
                        // own here, so it goes to the closure in the else branch.
                        StatusCode.SC4002->{
                            false
                        }
                        else->{
                            activityCall(NewWebViewActivityPresenterGetForwardTSOnLiveUrlClosure1x1x1x1(this@NewWebViewActivityPresenter, statusCode, errorResp))
                            true
                        }
                    }
                }
            }
            // This mirrors the video forum success path: the data and domain go to a closure
            // object.
            it.second?.let { data ->
                activityCall(NewWebViewActivityPresenterGetForwardTSOnLiveUrlClosure1x2x1(this@NewWebViewActivityPresenter, data, currentDomain))
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetForwardTSOnLiveUrl, it, activity())
        }
    }

    fun getForwardLobbyGameUrl(game: Game , gameCode:String? , groupCode:String? , cypher:String?){
        val currentDomain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
        // gameCode, groupCode and cypher are nullable and go into the request unchanged.
        val req =  GetForwardLobbyGameUrlReq(game.platform.gameType, game.subGameType, gameCode, groupCode, currentDomain, cypher)
        apiGame.ApiGetForwardLobbyGameUrl(req).done {
            it.first?.let { error ->
                KuHelper.onApiStatusCode(error , activity()) { errorResp ->
                    if(StatusCode.getEnum(errorResp.error.code) == StatusCode.TSC6002){
                        getForwardLobbyGameUrl(game , gameCode , groupCode , cypher)
                        Report.addApiFailureLog("TSC6002", errorResp.error.message)
                        return@onApiStatusCode true
                    }
                    val statusCode = StatusCode.getEnum(errorResp.error.code)
                    return@onApiStatusCode when (statusCode) {
                        // Here SC4002 is handled locally with the multi-login dialog text instead
                        // of returning false. As a result, every branch of this lambda returns
                        // true.
                        StatusCode.SC4002->{
                            activityCall {
                                activity()?.defaultError(statusCode, AppApplication.applicationContext.getString(R.string.dialog_multi_login))
                            }
                            Report.addApiFailureLog("SC4002", errorResp.error.message)
                            true
                        }
                        // SC1384 goes to the activity's timeout-specific error callback with the
                        // server message.
                        StatusCode.SC1384 ->{
                            activityCall {
                                activity()?.getForwardGameUrlErrorByTimeOut(errorResp.error.message)
                            }
                            Report.addApiFailureLog("SC1384", errorResp.error.message)
                            true
                        }
                        else -> {
                            // Every remaining code is shown through defaultError using the
                            // server's own message.
                            activityCall {
                                activity()?.defaultError(statusCode , errorResp.error.message)
                            }
                            true
                        }
                    }
                }
            }
            // Success passes the game, the data and the domain to a closure object through
            // activityCall.
            it.second?.let { data ->
                activityCall(NewWebViewActivityPresenterGetForwardLobbyGameUrlClosure1x2x1(this@NewWebViewActivityPresenter, game, data, currentDomain))
            }
        }.fail {
            // Task failures are reported under the lobby endpoint's own ApiFailure code.
            KuHelper.onTaskFailure(ApiFailure.ApiGetForwardLobbyGameUrl, it, activity())
        }
    }
}
