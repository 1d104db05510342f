/*
 * Opens a game's web page inside this activity and manages its fragment tabs. In onResume or the
 * app-state success callback, initData runs only when the first tab has not started loading.
 * initData builds tab[0] through initScreen and asks NewWebViewActivityPresenter for a forward
 * URL. The answer comes back into updatePlatformGameResult, goes through a SpeedHelper route test,
 * and reaches updateUrl. updateUrl wraps the URL with the stored token unless the member API is
 * marked as failed, loads it into tab[0], and schedules handler runnables that re-test routes and
 * call initData again if the page is still loading. The three-slot tab array is shared with the
 * fragments through getTab, setTab and removeTab. The last non-null slot is treated as the active
 * page for back presses, gestures and keyboard changes.
 */
package net.ku.ku.activity.webView

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.Base64
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GestureDetectorCompat

import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.webView.fragment.NewWebViewFragment
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.data.api.response.GetForwardLobbyGameUrlResp
import net.ku.ku.data.newrs.request.GameSiteReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.ts.util.TSActivityManager
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AndroidBug5497Workaround
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.util.speed.SpeedTaskException
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.RsAction
import net.ku.ku.value.StatusCode

import org.jdeferred2.impl.DefaultDeferredManager

const val TAG_FRAGMENT_ROOT = "TAG_FRAGMENT_ROOT"

/**
* 目前作用:取得核心提供的遊戲網址轉址，在打開該遊戲專用的 Web 頁面來玩遊戲。
*/
class NewWebViewActivity : BaseActivity(), KuAppStateUtilKt.AppStateEventListener, GestureDetector.OnGestureListener,
        BaseFragment.OnFragmentInteractionListener {

    // ///////////////////////////////////////
    /* presenter controller. */
    override fun getActivityPresenterDelegates(): Array<ActivityPresenter<out Activity>> = activityPresenterDelegates
    /**
     * initData and the speed-test callback both run their code through this presenter's
     * activityCall. It is also the only delegate returned by getActivityPresenterDelegates.
     */
    private val webViewGamePresenter = NewWebViewActivityPresenter(this)
    private val activityPresenterDelegates: Array<ActivityPresenter<out Activity>> = initLifecycleDelegates(
            webViewGamePresenter)
    // ///////////////////////////////////////

    /* Constant */
    private var sh: SpeedHelper = SpeedHelper.getInstance(AppApplication.applicationContext)

    /* List */
    private val backIntent = Intent()
    /**
     * Created on the thread that builds the activity. It runs the retry runnables and the
     * 60-second load timeout from updateUrl.
     */
    var handler = Handler()

    /**
     * Slot 0 always holds the root page that initScreen creates. The other slots are filled only
     * through setTab.
     */
    private var tabNumber = 3 // tab 格數
    @Volatile
    private var tab: Array<NewWebViewFragment?> = arrayOfNulls(tabNumber) // size = 3
    /**
     * Computed once from the initial array, so it stays 3.
     */
    val tabSize: Int = tab.size

    /* View */
    private lateinit var flWebViewGame: FrameLayout
    private lateinit var tvStatus: AppCompatTextView
    /**
     * The value 2 is only a placeholder. onCreate replaces it with the window's actual soft input
     * mode.
     */
    var initSoftInputMode = 2

    /**
     * The final URL that updateUrl last handed to tab[0]. It may contain the access token.
     */
    private var mobileRedirectUrl = ""
    fun getMobileRedirectUrl(): String = mobileRedirectUrl

    /**
     * Snapshot of SpeedHelper.isMemberApiAllFailure, taken at the moment updateUrl builds the URL.
     */
    var recordMemberAllFailure = AtomicBoolean(false)
    /**
     * The stored web domain, read again each time initData sends a request.
     */
    var recordMemberApi = ""

    /* localval */
    private var retryCount = 1
    private var gestureDetectorCompat: GestureDetectorCompat? = null
    /**
     * Set only after a URL has actually been passed to tab[0]. If tab[0] is missing, it stays
     * false.
     */
    var isGetRedirectUrlCompleted = false
    var isPageFinish = false
    var reSpeedInitRunnable: Runnable? = null
    var reSpeedRunnable: Runnable? = null

    /**
     * Cookie string kept for the fragments through setKuRedirectCookie and getKuRedirectCookie.
     */
    private var kuRedirectCookie = ""
    /**
     * Falls back to an empty Bundle when there are no intent extras. The bundle is changed later
     * (the game is re-put and webUrl is added), so later reads see those values.
     */
    private val bundle: Bundle by lazy {
        intent?.extras ?: Bundle()
    }

    private fun setStatus(status: String) {
        tvStatus.text = status
    }
    fun setStatusVisible(vis: Int) {
            tvStatus.visibility = View.GONE
    }
    private fun checkTag(tag: String?): Boolean {
       tag?.let {
           return when (it) {
                "KU_FORWARD_GAME" ->
                    true
                "KU_INDEX_STUDIO" ->
                    true
                "KU_LOBBY_GAME" ->
                    true
                "KU_INDEX_LIVE" ->
                    true
               else ->
                   false
            }
       }
        return true
    }
    /**
     * 橫屏時依鍵盤顯示狀態切換最後一個分頁的全螢幕模式
     */
    private val keyboardVisibilityListener = object : AndroidBug5497Workaround.KeyboardVisibilityListener {
        override fun keyboardVisibilityChange(showing: Boolean) {
            // The last non-null tab is the page on top. Nothing happens when all slots are empty.
            tab.filterNotNull().lastOrNull()?.let { f ->
                if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (showing) {
                        f.doSubFragmentFullScreenEdit()
                    } else {
                        f.doSubFragmentFullScreen()
                    }
                }
            }
        }
    }

    /**
     * 創造視圖，加載主視圖、資訊、分頁
     * @param savedInstanceState 存儲的上次狀態
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_webview)
        AndroidBug5497Workaround.assistActivity(this, keyboardVisibilityListener)

        // This activity is its own gesture listener. The detector is fed only from
        // dispatchTouchEvent.
        gestureDetectorCompat = GestureDetectorCompat(this, this)

        flWebViewGame = findViewById(R.id.flWebViewGame)

        tvStatus = findViewById(R.id.tvStatus)
        // Captures the window's mode once the content view exists.
        initSoftInputMode = window.attributes.softInputMode
        setStatusVisible(View.VISIBLE)
        // Status "0" marks creation. initData sets "1", updatePlatformGameResult sets "2-x", and
        // updateUrl sets "3-n".
        setStatus("0")
    }


    /**
     * 視圖回到前景時，重新設定加載，有，更新數據
     */
    override fun onResume() {
        super.onResume()

        val game = bundle.getParcelable("game") as Game?
        Constant.LOGGER.info("isGetRedirectUrl:" + isGetRedirectUrlCompleted + " ，gameID : " + game?.ID)
        webViewGamePresenter.onResume()
        // Writes the game back into the bundle and the result before any loading starts, so the
        // caller receives the game even if the page never opens.
        backIntent.putExtras(bundle.apply { putParcelable("game", game) })
        setResult(RESULT_OK, backIntent)


        val autoLogin = KuAppStateUtilKt.getInstance(this)

        // While auto-login is running, loading waits. The success callback repeats this same check
        // once auto-login finishes.
        if (autoLogin.isDoAutoLogin.get()) {
            // Do nothing...
        } else {
            autoLogin.startKTPK()

            val currentGameID = tab.first()
            // A reload happens when tab[0] does not exist yet or has not started loading.
            // Returning from the background with a page already loading leaves that page alone.
            val isNeedReload = currentGameID?.isStartLoad != true
            if (isNeedReload) {
                initData()
            }
        }

        CmdHelper.isNeedRedirect(null, true)
        Report.sendFailReport()
    }

    /**
     * 從核心抓取遊戲資訊
     */
    fun initData() {

        // Runs the block with this activity as receiver, through the presenter's activityCall.
        fun execute(pInitData: NewWebViewActivity.() -> Unit) {
            webViewGamePresenter.activityCall { pInitData() }
        }

        execute {
            try {
                // KU_INDEX comes from the extras under Key.From. It chooses which URL request the
                // when below sends.
                KU_INDEX = bundle.getString(Key.From.toString())
                val game: Game? = bundle.getParcelable("game")

                Constant.LOGGER.info("NewWebViewActivity index:" + KU_INDEX + "，gameID: " + game?.ID)

                // Builds tab[0] before the request is sent, so updateUrl has a fragment to load
                // into. A null game becomes Game.None.
                initScreen(bundle, game ?: Game.None)
                setStatus("1")
                val gameCode: String?
                val groupCode: String?
                val cypher: String?
                when (KU_INDEX) {
                     "KU_FORWARD_GAME", "KU_INDEX_LIVE" -> {
                        game?.let {
                            recordMemberApi = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
                            webViewGamePresenter.getForwardGameUrl(it)
                        } ?: throw RuntimeException("Game is null.")
                    }
                    "KU_INDEX_STUDIO" -> {
                        recordMemberApi = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
                        webViewGamePresenter.getForwardVideoForumUrl()
                    }
                    "KU_LOBBY_GAME" -> {
                        // Lobby games need these three extras as well. Any of them may be null
                        // when passed on.
                        gameCode = bundle.getString("gameCode")
                        groupCode = bundle.getString("groupCode")
                        cypher = bundle.getString("cypher")
                        game?.let {
                            recordMemberApi = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString())
                            webViewGamePresenter.getForwardLobbyGameUrl(it, gameCode, groupCode, cypher)
                        } ?: throw RuntimeException("Game is null.")
                    }
                    else -> throw RuntimeException("Index :$KU_INDEX never used.")
                }
            } catch (t: Throwable) {
                // Exceptions are only logged, so a failed start does not show any dialog.
                Constant.LOGGER.error("NewWebViewActivity speedTest t:" + t.message)
            }
        }
    }

    /**
     * 初始化資訊頁，放入分頁
     */
    private fun initScreen(extra: Bundle, game: Game) {
        val indexTag = KU_INDEX
        val currentGameID = game.ID
        Constant.LOGGER.info("index:$KU_INDEX ，currentGameID : $currentGameID")
        val webUrl = extra.getString("webUrl")
        val fromOtherGame = extra.getBoolean("fromOtherGame", false)
        // The old root is kept until the new fragment is committed, then removed, so the container
        // is never left without a fragment in between.
        val previousTab = tab.first()


        // Both branches differ only in the URL argument. An empty webUrl is passed as null, the
        // same as a missing one.
        val first = if (webUrl.isNullOrEmpty()) {
            NewWebViewFragment.newInstance(game, indexTag, false, 0, null, fromOtherGame)
        } else {
            NewWebViewFragment.newInstance(game, indexTag, false, 0, webUrl, fromOtherGame)
        }

        tab[0] = first
        try {
            // commit throws once the activity's state has been saved. The fallback commits anyway
            // and accepts that the change may be lost.
            supportFragmentManager.beginTransaction().replace(R.id.flWebViewGame, first).commit()
        } catch (t: Throwable) {
            Constant.LOGGER.error("NewWebViewActivity initScreen t:{}", t.message)
            supportFragmentManager.beginTransaction().replace(R.id.flWebViewGame, first).commitAllowingStateLoss()
        }
        removeTab(previousTab)
    }


    /**
     * 刪除指定 fragment，有，回傳 fragment
     * @param fragment fragment
     * @return NewWebViewFragment, nullable
     */
    private fun removeTab(fragment: NewWebViewFragment?): NewWebViewFragment? {
        fragment?.let {
            try {
                // Only the fragment is detached and removed. The tab slot that held it is not
                // cleared here, so callers such as activityReload null the slot themselves.
                supportFragmentManager.beginTransaction().detach(it).remove(fragment).commitNow()
            } catch (t: Throwable) {
                Constant.LOGGER.error("NewWebViewActivity removeTab t:{}", t.message)
                supportFragmentManager.beginTransaction().detach(it).remove(fragment).commitAllowingStateLoss()
            }
        }
        // Returns the argument unchanged, including null.
        return fragment
    }

    /**
     * 更新遊戲平台至網站
     * @param game Game,遊戲
     */
    fun updatePlatformGameResult(game: Game, forwardGameResp: GetForwardGameUrlResp?, lobbyGameResp: GetForwardLobbyGameUrlResp?, webDomain: String) {
        fun updateError() {
            setStatus("2-0")
            Constant.LOGGER.debug("update error gameID:" + game.ID + "，game pageType:" + game.pageType + "}")
        }

        // Branches on the game's own pageType, not on KU_INDEX. Forward and live games go through
        // a route speed test; studio does the same with category "Other"; lobby games skip the
        // test and load the URL directly.
        when (game.pageType) {
            "KU_FORWARD_GAME", "KU_INDEX_LIVE" -> {
                setStatus("2-2")
                if (forwardGameResp != null) {
                    // Example category: a game whose gameType is X and subGameType is Y is tested
                    // as "Game:X,Y".
                    speed(forwardGameResp, "Game:" + game.platform.gameType + "," + game.subGameType, webDomain)
                }

                // The loading dialog is dismissed even when forwardGameResp is null and no test
                // runs.
                KuDialogHelper.dismissLoadingDialog()
            }

            "KU_INDEX_STUDIO" -> {
                setStatus("2-2")
                // Without a response, the status stays at "2-2" and nothing loads.
                forwardGameResp ?: return
                speed(forwardGameResp, "Other", webDomain)
            }

            "KU_LOBBY_GAME" -> {
                setStatus("2-1")
                lobbyGameResp ?: return
                // Saving the URL in the bundle lets a later initScreen pass it to the new root
                // fragment as webUrl.
                bundle.putString("webUrl", lobbyGameResp.url)
                updateUrl(lobbyGameResp.url, webDomain)
            }

            else -> updateError()
        }
    }

    private fun speed(forwardGameResp: GetForwardGameUrlResp, category: String, webDomain: String) {
        // The listener's two callbacks are the only way the flow continues. A failure ends in a
        // dialog that finishes the activity, and a response loads the tested route's URL.
        sh.speedTestForThirdParty(category, forwardGameResp, object : SpeedHelper.SpeedTestListener.Full {
            override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) {
                Report.addApiFailureLog("[$hash]SpeedTaskException", e)
                val isNbb429Error =
                        bundle.getParcelable("game") as Game? == Game.NBBSport && e.code == 429
                if (isNbb429Error) {
                    Constant.LOGGER.debug("checkSpeedFail isNbb429Error")
                    showErrorMagAndFinish(R.string.new_web_view_connect_error_msg_content_by_nbb429)
                } else {
                    showErrorMagAndFinish()
                }
            }

            override fun onResponse(hash: Int, resp: SpeedTask.Resp) {
                // Through activityCall, the closure calls updateUrl with the URL of the route that
                // answered, together with the same webDomain.
                webViewGamePresenter.activityCall(
                        NewWebViewActivitySpeedOnResponseClosure1x1(
                                resp,
                                this@NewWebViewActivity, webDomain))
            }
        })
    }

    /**
     * 出现错误讯息并关闭。
     */
    private fun showErrorMagAndFinish(msg: Int = R.string.new_web_view_connect_fail) {
        // The dialog cannot be dismissed by touching outside it. Its listener finishes the
        // activity.
        KuDialogHelper.showAndBlock(DialogMessage(msg)) { activity ->
            SimpleMessageDialog(activity).apply {
                setCanceledOnTouchOutside(false)
                setListener {
                    finish()
                }
            }
        }
    }

    fun getForwardGameUrlError(msg: String?) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing) return
        val simpleMessageDialog = SimpleMessageDialog(this)
        simpleMessageDialog.setListener {
            simpleMessageDialog.dismiss()
            // Goes through onBackPressed. If the single page can still navigate back in its web
            // history, that happens instead of closing.
            onBackPressed()
        }
        simpleMessageDialog.setDialogValue(msg, true)
        simpleMessageDialog.show()
    }

    fun getForwardGameUrlErrorByTimeOut(msg: String?) {
        if (isFinishing) return
        val simpleMessageDialog = SimpleMessageDialog(this)
        simpleMessageDialog.setListener {
            // Marks the result "url" as "expired" before leaving, so the caller can tell a timeout
            // apart from other errors.
            setResult(RESULT_OK, backIntent.putExtra("url", "expired"))
            simpleMessageDialog.dismiss()
            onBackPressed()
        }
        simpleMessageDialog.setDialogValue(msg, false)
        simpleMessageDialog.show()
        simpleMessageDialog.setCanceledOnTouchOutside(false)
    }

    fun defaultError(statusCode: StatusCode, message: String) {
        if (isFinishing) return
        Constant.LOGGER.debug("statusCode: " + statusCode + " ，message: " + message)
        // Before showing the message, the KuKuApi task is flagged with ban and the speed test is
        // run again.
        val task = sh.taskForKuKuApi
        task.ban = true
        sh.speedTest(task)


        val simpleMessageDialog = SimpleMessageDialog(this)
        simpleMessageDialog.setDialogValue(message, true)
        simpleMessageDialog.setListener {
            simpleMessageDialog.dismiss()
            onBackPressed()
        }
        simpleMessageDialog.show()
    }
    fun activityReload(from:String) {
        val game: Game? = bundle.getParcelable("game")
        Constant.LOGGER.debug("NewWebViewActivity activityReload game:{}，from:{}", game?.ID,from)
        // Each fragment is removed first and each slot is set to null afterwards, because
        // removeTab(fragment) leaves the slots untouched.
        tab.forEach { removeTab(it) }

        for (i in 0..tab.size - 1) {
            tab[i] = null
        }
        // Clears any views still left in the container before initData rebuilds tab[0].
        flWebViewGame.removeAllViews()
        initData()
    }
    /**
     * 更新 Browser 的網址。
     *
     * @param urlStr     URL 字串。
     * @param webDomain this request web domain.
     */
    fun updateUrl(urlStr: String, webDomain: String) {

        setStatus("3-" + retryCount)

        val game: Game? = bundle.getParcelable("game")
        // When SpeedHelper reports that every member API route has failed, the token wrapper is
        // skipped and the raw game URL is loaded.
        val isEnterWithOutMember = SpeedHelper.isMemberApiAllFailure.get()
        recordMemberAllFailure.set(isEnterWithOutMember)
        Constant.LOGGER.debug("updateUrl..gameType:{}，subGameType:{}，webDomain:{}, isEnterWithOutMember:{}", game?.platform?.gameType, game?.subGameType, webDomain, isEnterWithOutMember)


        /*mobile as web*/
        val url = if (Game.PS == game) {
            // Appended only for Game.PS.
            urlStr + "&return_url=https://return/"
        } else {
            urlStr
        }

        val redirectUrl = if (isEnterWithOutMember) {
            //   MAPI 被封鎖狀態狀態下，不帶入 token 進入首頁。
            url
        } else {
            addToken(url, webDomain)
        }

        val urlI = if (redirectUrl.startsWith("//")) {
            "https:$redirectUrl"
        } else {
            redirectUrl
        }
        backIntent.putExtra("game", game as Parcelable)
        setResult(RESULT_OK, backIntent)
        val currentGameID = tab.first()
        // The URL is loaded only when tab[0] exists. Otherwise mobileRedirectUrl and
        // isGetRedirectUrlCompleted stay as they were.
        currentGameID?.let { f ->

            // 網址含 token，不寫入 log
            Constant.LOGGER.debug("setUrlToWebView")
            mobileRedirectUrl = urlI
            @Suppress("NON_EXHAUSTIVE_WHEN")
            when (game) {
                Game.TSBroadcast -> {
                    // TSBroadcast is the only game that also passes its subGameType to the
                    // fragment.
                    f.setUrlToWebView(urlI, game.subGameType)
                }
                else -> {
                    f.setUrlToWebView(urlI)
                }
            }
            isGetRedirectUrlCompleted = true
        }
        fun loadTimeOut() {
            // After 60 s, an error is shown and the activity finishes, but only if tab[0] still
            // shows its loading view.
            handler.postDelayed({
                tab[0]?.let {
                    if (it.isLoadingVisible) {
                        showErrorMagAndFinish(R.string.new_web_view_connect_over_time)
                    }
                }
            }, 60000)
        }
        // With retryCount at 1 or 2, a retry is always scheduled. At 3 or more, a retry is
        // scheduled only if tab[0] is not loading; otherwise only the 60-second timeout is armed.
        if (retryCount < 3 || tab[0]?.isLoadingVisible != true) {
            // NBBSport and CoolInLive wait 15 s before the retry check. All other games wait 10 s.
            val speedTimeOut: Long = if (game == Game.NBBSport || game == Game.CoolInLive) {
                15000
            } else {
                10000
            }

            if (isEnterWithOutMember) {
                //MemberApi not working.
                reSpeedRunnable = Runnable { reSpeedTestMemberApi() }.also { handler.postDelayed(it, speedTimeOut) }
            }

            // The runnable is kept in a field so that onDestroy and removeSpeedTestInitHandler can
            // cancel it.
            reSpeedInitRunnable = Runnable { reSpeedTestAndInit(webDomain) }.also { handler.postDelayed(it, speedTimeOut) }
        } else {
            loadTimeOut()
        }
    }

    private fun addToken(url: String, webDomain: String): String {
        // The game URL is URL-encoded as the GameRedirect value, and that pair is Base64-encoded.
        val gameRedirect = "GameRedirect=" + URLEncoder.encode(url, "utf-8")
        val urlWithToken: String = Base64.encodeToString(gameRedirect.toByteArray(), Base64.DEFAULT)
        val accessToken = MxSharedPreferences.getSpString(this, Key.Token.toString())
        // Fills the url_mobile_redirect string resource with six arguments in this order:
        // webDomain, "", "", the stored access token, the encoded redirect, "".
        return String.format(getString(R.string.url_mobile_redirect), webDomain, "", "", accessToken, urlWithToken, "")
    }

    /**
     * 檢查 JZ 網頁是否已經完整顯示。
     */
    private fun doJzTest() {
        // 確認沒有出現過 onPageFinished 才進行回報。
        val jzTabFirst = tab[0]
        val isTabFirstNull = tab[0] == null
        val isJzFound = jzTabFirst != null && "onPageFinished#" == jzTabFirst.jzWebViewEvent?.get()
        if (!isTabFirstNull && !isJzFound) {
            tab[0]?.reportJz()
        }
    }

    private fun reSpeedTestAndInit(webDomain: String) {
        Constant.LOGGER.info("doWebSpeedTest tab[0]:{} ,isLoadingVisible:{} ", tab[0] == null, tab[0]?.isLoadingVisible)
        // Runs only when there is no root page or its loading view is still visible. A page that
        // has finished loading cancels the retry here.
        if (tab[0] == null || tab[0]?.isLoadingVisible == true) {
            retryCount++
            Report.addApiFailureLog("Over 10s for WebView loading", webDomain)
            // The member API task is flagged with ban before it is re-tested.
            val task = sh.taskForKuMemberApi
            task.ban = true
            sh.speedTest(task, object : SpeedHelper.SpeedTestListener.Simple {
                override fun onResponse(resp: SpeedTask.Resp?) {
                    resp?.let { r ->
                        Constant.LOGGER.info("doWebSpeedTest route:{}", r.URL)
                        // Stores the answering route's URL under the task's key r.k, then restarts
                        // initData so the next request uses it.
                        MxSharedPreferences.putSpString(this@NewWebViewActivity, r.k, r.URL)
                        initData()
                    }

                    if (resp == null) {
                        // When no route answers, the user gets a retry dialog instead of a silent
                        // loop.
                        showNullUrlAlertAndRetry()
                    }
                }
            })
        }
    }

    private fun reSpeedTestMemberApi() {
        Report.addApiFailureLog("MemberUrlSpeed", "MemberUrl is All Failure!")
        val task = sh.taskForKuMemberApi
        // Filtering is turned off for this test. The result is only logged by
        // NewWebViewActivityReSpeedTestMemberApiClosure.
        task.filter = false
        sh.speedTest(task, NewWebViewActivityReSpeedTestMemberApiClosure())
    }

    fun showBlockMemberRedirect() {
        // Blocking dialog for member redirect errors. Confirming it finishes the activity.
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_member_all_error)) { activity ->
            SimpleMessageDialog(activity).apply {
                setCanceledOnTouchOutside(false)
                setListener {
                    finish()
                }
            }
        }
    }

    fun showNullUrlAlertAndRetry() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.txt_re_connection)) { activity ->
            SimpleMessageDialog(activity).apply {
                setCanceledOnTouchOutside(false)
                setListener {
                    // Confirming does not finish the activity; it starts initData again.
                    initData()
                }
            }
        }
    }

    /**
     * 過濾，退回時移除 nullable fragment
     */
    override fun onBackPressed() {
        Constant.LOGGER.debug("backStackEntryCount:{}", supportFragmentManager.backStackEntryCount)
        val tabs = tab.filterNotNull()
        // With no tabs at all, the activity simply finishes.
        if (tabs.isEmpty()) {
            finish()
        } else {
            val tabLast = tabs.last()

            if (tabs.lastIndex == 0) {
                // With one tab, back first walks its web history. Only when there is no history
                // left are the TS activities closed and this one finished.
                if (tabLast.webViewCanGoBack()) {
                    tabLast.onBackPressed()
                } else {
                    TSActivityManager.getInstance().closeTS()
                    finish()
                }
            } else {
                // With several tabs, back goes to the top tab. If that tab has no history left
                // afterwards, the tab below it is resumed.
                tabLast.onBackPressed()
                if (!tabLast.webViewCanGoBack() && tabs.lastIndex - 1 >= 0) {
                    tabs[tabs.lastIndex - 1].onResume()
                }
            }

        }
    }

    /**
     * 銷毀退回 判斷是否是 NBB/7小瑪歌 如是不執行下面 RemoveAllCookie
     */
    override fun onDestroy() {
        val game = bundle.getParcelable("game") as Game?

        Constant.LOGGER.debug("currentGameID : " + game?.ID + " , index : " + KU_INDEX)

        /* if not is NBBSport and not is 7marveloso run below */
        if (game != Game.NBBSport && KU_INDEX != Game.TSCinemas.pageType) {
            val noCleanCookie = resources?.getStringArray(R.array.noCleanCookie)
            // Cookie clearing is submitted to JobManager's executor and passed the noCleanCookie
            // array, so the work does not run inside onDestroy itself.
            DefaultDeferredManager(JobManager.getService()).`when`(Runnable {
                noCleanCookie?.let {
                    KWebView.removeAllCookie(it)
                }
            })
        }

        // Cancels the pending retries before the activity is torn down, so they cannot call
        // initData on a destroyed activity.
        reSpeedInitRunnable?.let { handler.removeCallbacks(it) }
        reSpeedRunnable?.let { handler.removeCallbacks(it) }

        super.onDestroy()
    }

    /**
     * 移除 SpeedTestInit 的 Handler 回呼
     */
    fun removeSpeedTestInitHandler() {
        // Cancels only the init retry. A pending reSpeedRunnable stays scheduled.
        reSpeedInitRunnable?.let { handler.removeCallbacks(it) }
    }

    fun getTab(index: Int): NewWebViewFragment? =
            if (index >= 0 && index <= tab.size - 1) {
                tab[index]
            } else {
                null
            }

    fun getTabNotNullSize():Int  =  tab.filterNotNull().size

    fun removeTab(index: Int, fragment: NewWebViewFragment) {
        Constant.LOGGER.debug("check Tab[$index] is same removeFragment:" + (tab[index] === fragment))
        // The slot is cleared only when it still holds this exact instance, so an old fragment
        // cannot clear a slot that now holds a newer one.
        if (index >= 0 && index <= tab.size - 1 && tab[index] === fragment) {
            tab[index] = null
        }
    }

    // Do not use "tab[index] = fragment" outside this class
    fun setTab(index: Int, fragment: NewWebViewFragment?) {
        // Out-of-range indexes are silently ignored.
        if (index >= 0 && index <= tab.size - 1) {
            tab[index] = fragment
        }
    }

    /**
     * getResources
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val newConfig = Configuration()
        newConfig.setToDefaults()
        // On API 25 and lower, every call resets the resources to a default Configuration (for
        // example, fontScale becomes 1). On newer versions, the resources are returned untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun showAppStateEventLoadingMask() {

    }

    override fun hideAppStateEventLoadingMask() {
    }

    override fun success() {
        // App-state callbacks may arrive off the main thread, so the work is posted to the UI
        // thread and dropped once the activity is finishing or destroyed.
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread

            val autoLogin = KuAppStateUtilKt.getInstance(this)

            // Same check as in onResume. This is where a load that waited for auto-login actually
            // starts.
            if (autoLogin.isDoAutoLogin.get()) {
                // Do nothing...
            } else {
                autoLogin.startKTPK()

                val currentGameID = tab.first()
                val isNeedReload = currentGameID?.isStartLoad != true
                if (isNeedReload) {
                    initData()
                }
            }
        }

    }

    override fun updateTokenFail(resp: ErrorResp?) {
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread

            val currentGameID = tab.first()
            val isNeedReload = currentGameID?.isStartLoad != true
            // The error is shown only when the page has not started loading. If a page is already
            // loading, the failure code and message go into the result instead, so the page is not
            // interrupted.
            if (isNeedReload) {

                resp?.let {
                    // An error with no code shows its message in a blocking dialog and skips the
                    // status-code handling.
                    if (it.error.code == null) {
                        KuDialogHelper.showAndBlock(DialogMessage(it.error.message, true))
                        return@runOnUiThread
                    }
                }

                KuHelper.onApiStatusCode(resp, this)
            } else {

                backIntent.putExtra("TokenFailCode", resp?.error?.code)
                backIntent.putExtra("TokenFailMessage", resp?.error?.message)

                setResult(RESULT_OK, backIntent)
            }
        }
    }

    /**
     * 进入前台继续
     */
    override fun checkOnBackgroundTime() {
        // Skipped after logout and while the activity is finishing or destroyed.
        if (isLogOutFlag || isFinishing || isDestroyed) return

        val autoLogin = KuAppStateUtilKt.getInstance(this)

        // If onBackgroundTime returns true, a full auto-login runs, and success() reloads
        // afterwards. Otherwise only the background check and KTPK are restarted.
        if (autoLogin.onBackgroundTime("NewWebViewActivity")) {
            autoLogin.startAutoLogin()
        } else {
            autoLogin.startBackgroundCheck()
            autoLogin.startKTPK()
        }
    }

    fun fromJZToOther(other: Game) {
        val currentGame: Game? = bundle.getParcelable("game")
        Constant.LOGGER.debug("fromJZToOther currentGameID : ${currentGame?.ID} otherGameID:${other.ID}")
        // Acts only when the current game is TS_Sport. The result then names the other game, and a
        // GameSite action with that game's site code is sent to KURs. The activity is not finished
        // here.
        if (currentGame != null && Game.TS_Sport == currentGame) {
            backIntent.putExtra("game", other as Parcelable)
            backIntent.putExtra("fromOtherGame", true)
            setResult(RESULT_OK, backIntent)
            val req = GameSiteReq()
            req.setAction(RsAction.GameSite.action)
            req.setVal(other.gameSiteCode)
            KURs.getInstance(AppApplication.applicationContext).sendToServiceMessage(
                    Message.obtain(null, KURs.KU_ACTION_GAME_SITE, req))
        }
    }

    fun fromBallToDeposit() {
        val currentGame: Game? = bundle.getParcelable("game")
        Constant.LOGGER.debug("fromBallToDeposit currentGameID : " + currentGame?.ID)
        // Only BB_Ball sets the deposit flag in the result.
        if (Game.BB_Ball == currentGame) {
            backIntent.putExtra("game", Game.BB_Ball as Parcelable)
            backIntent.putExtra("goDeposit", true)
            setResult(RESULT_OK, backIntent)
        }
    }

    /**
     * 最後一個分頁的 WebView 已附加到視窗時，將觸控事件交給手勢偵測
     *
     * @param ev MotionEvent
     * @return Boolean
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val fragment = tab.filterNotNull().lastOrNull()

        if (fragment?.isWebViewAttachedToWindow == true) {
            // The detector's return value is ignored and the event always reaches super, so
            // gestures never consume touches here.
            gestureDetectorCompat?.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 滑動手勢：從左緣向右滑時退回
     *
     * @param e1        MotionEvent
     * @param e2        MotionEvent
     * @param velocityX Float
     * @param velocityY Float
     * @return Boolean
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null || e2 == null) {
            return false
        }
        Constant.LOGGER.error("onFling e1.getx=" + e1.x)
        // Values are in pixels. A fling that starts at x 50 and ends at x 200 (a drift of -150)
        // with less than 80 of vertical movement counts as a right swipe and triggers a back. A
        // leftward fling of more than 120 is consumed but does nothing.
        if (e1.x < 80 && e1.x - e2.x < -120 && abs(e1.y - e2.y) < 80) {
            flingRight()
            return true
        } else if (e1.x - e2.x > 120 && abs(e1.y - e2.y) < 80) {
            return true
        }
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {}

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {}

    /**
     * 向右滑動時退回，TSCinemas 除外
     */
    private fun flingRight() {
        Constant.LOGGER.error("flingRight")
        val game: Game? = bundle.getParcelable("game")
        // Compared by identity with Game.TSCinemas; for that game the swipe is ignored.
        if (game === Game.TSCinemas)
            return
        onBackPressed()
    }

    fun setOrientation(orientation:Int): NewWebViewActivity {
        // Returns this, so the call can be chained.
        requestedOrientation = orientation
        return this
    }

    /**
     * 設定 cookie info
     * @param cookies cookie info
     */
    fun setKuRedirectCookie(cookies: String) {
        // 網址與 cookie 含登入資訊，不寫入 log
        Constant.LOGGER.debug("setKuRedirectCookie")
        // Overwrites any earlier value. getKuRedirectCookie returns "" until this is called.
        kuRedirectCookie = cookies
    }

    fun getKuRedirectCookie(): String = kuRedirectCookie

    override fun updateActionBar(title: Int) {
    }

    override fun updateActionBar(title: String, isNeedToCheckVisibility: Boolean) {
    }
}
