/*
 * Hosts a KWebView that opens a web page through a redirect URL built from the fragment's
 * arguments, the stored web domain, the login token and the account ID. getInstance writes url,
 * ctrl, act, qs, FROM, bar flags and title into the Bundle. onCreateView reads them and binds the
 * views, and onActivityCreated must come after it: it sets up the web views, picks goUrl by FROM,
 * stores it in mobileRedirectUrl and loads it. The WebViewClient screens each navigation:
 * black-listed domains get a blocking dialog, home-index URLs pop the fragment, social links open
 * outside, and the SM check runs once per isGoingToSM cycle. Pop-up windows open in a second
 * KWebView inside rlView, checkCookies guards the BBOAUTH cookie for the redirect host, and the
 * "JBS" JavaScript bridge lets pages set the title, push back URLs and share a link.
 */
package net.ku.ku.activity.sub.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.activity.sub.NewsWebFragmentPresenter
import net.ku.ku.activity.sub.OnlineServiceActivityKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp
import net.ku.ku.data.bean.Banner
import net.ku.ku.dialog.ShareAppListDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.fortify.Fortify
import net.ku.ku.module.common.util.exts.addJsInterface
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toLowerCaseE
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxPackageUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.NetworkStatus
import net.ku.ku.util.Report
import net.ku.ku.util.webview.KWebView
import net.ku.ku.util.webview.KWebView.CheckBlackList
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key

// Bundle用變數
private const val NEWS_ACT = "act"
private const val NEWS_CTRL = "ctrl"
/**
 * The factories and onCreateView use the same literals directly, so changing a value here does not
 * change the Bundle keys they use.
 */
const val FROM = "FROM"
const val TITLE = "TITLE"
const val SHOW_FOOTER_BAR = "showFooterBar"
private const val NEWS_QS = "qs"
private const val NEWS_URL = "url"
const val SHOW_TOP_BAR = "showTopBar"
/**
 * Values of the FROM argument. onActivityCreated branches on them, isBack2AppIndexSponsor checks
 * the three sponsor values, and WEB_LATEST_OFFERS is the default when FROM is absent.
 */
const val WEB_INDEX_BANNER = "WEB_INDEX_BANNER"
const val WEB_LATEST_OFFERS = "WEB_LATEST_OFFERS"
const val WEB_FLOAT_BTN = "WEB_FLOAT_BTN"
const val WEB_FLOAT_BTN_SPONSOR = "WEB_FLOAT_BTN_SPONSOR"
const val WEB_INDEX_BANNER_SPONSOR = "WEB_INDEX_BANNER_SPONSOR"
const val WEB_SPONSOR = "WEB_SPONSOR"
const val WEB_FROM_SM = "WEB_FROM_SM"
const val WEB_ENTER_RECEIVE = "WEB_ENTER_RECEIVE"

class NewsWebFragmentKt : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener, MainSwipeRefreshLayout.CanChildScrollUpCallback {

    /**
     * Set by the page through JSObj.ChangeTitle and read once by changeTitle(isJs = true), which
     * clears it again.
     */
    var jsTitle = ""
        private set

    private var url = ""
    private var ctrl = ""
    private var act = ""
    private var qs = ""
    private var title = ""
    /**
     * Same default that onCreateView uses when the Bundle has no FROM.
     */
    private var from = "WEB_LATEST_OFFERS"

    /**
     * URL last reported to onPageStartedCBL by the main web view. onResume stops early when it is
     * null, and onGlobalLayout and ChangeTitle read it.
     */
    private var pageUrl:String? = ""

    private var rootView: RelativeLayout? = null
    private var kWebView: KWebView? = null
    private var rlView: RelativeLayout? = null
    private var subWebView: KWebView? = null
    private var frameVideo: FrameLayout? = null

    /**
     * Set only when the main view navigates to a URL containing "/error/notfound". Pop-up
     * navigations check it to decide whether to open OnlineServiceActivityKt.
     */
    private var isErrorPage = false
    /**
     * Full-screen video view between onShowCustomView and onHideCustomView; a second show request
     * is refused while it is non-null.
     */
    private var mCustomView: View? = null

    /**
     * Last cookie string for mobileRedirectUrl that passed compareCookies; checkCookies writes its
     * pieces back when the live cookies no longer match.
     */
    private var kuRedirectCookie: String? = ""
    /**
     * Empty until onActivityCreated stores goUrl, so checkCookies does nothing for callbacks that
     * come earlier.
     */
    private var mobileRedirectUrl = ""

    /**
     * getAndSet(true) lets only the first "checksm/3?inact=1" navigation call checkAndGoSM; later
     * ones are just blocked until onResume sets it back to false.
     */
    private val isGoingToSM = AtomicBoolean(false)

    /**
     * Read from the arguments in onCreateView; onPageStartedCBL rewrites showFooterBar for every
     * page of the main view.
     */
    var showTopBar = true
    var showFooterBar = true

    /**
     * Built with this fragment at construction; onActivityCreated queues its
     * getGiftEventSettingByAccountID call only when a token exists.
     */
    private val presenter = NewsWebFragmentPresenter(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    /**
     * One instance is registered as "JBS" on both the main and the pop-up web view, so both share
     * the same title and backUrlStack.
     */
    private val jsObj = JSObj()

    companion object {
        @JvmStatic
        fun getInstance(): NewsWebFragmentKt {
            return NewsWebFragmentKt()
        }

        // FROM is WEB_FROM_SM, so onActivityCreated wraps a non-empty url into a GameRedirect
        // query instead of loading it directly.
        @JvmStatic
        fun getInstance(url: String): NewsWebFragmentKt {
            return NewsWebFragmentKt().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("FROM", "WEB_FROM_SM")
                }
            }
        }

        // showTopBar, showFooterBar and title are written only when non-null, so a missing value
        // falls back to true, true and "" in onCreateView.
        @JvmStatic
        fun getInstance(banner: Banner, showTopBar: Boolean? = null, showFooterBar: Boolean? = null, title: String? = null, from: String = "WEB_INDEX_BANNER"): NewsWebFragmentKt {
            return NewsWebFragmentKt().apply {
                arguments = Bundle().apply {
                    putString("url", banner.url)
                    putString("act", banner.act)
                    putString("ctrl", banner.ctrl)
                    putString("qs", banner.qs)
                    putString("FROM", from)
                    showTopBar?.let {
                        putBoolean("showTopBar", it)
                    }
                    showFooterBar?.let {
                        putBoolean("showFooterBar", it)
                    }
                    title?.let {
                        putString("TITLE", it)
                    }
                }
            }
        }

        // Writes every key, so the defaults in onCreateView only apply to url and FROM if they are
        // null here.
        @JvmStatic
        fun getInstance(url: String, showTopBar: Boolean, showFooterBar: Boolean, title: String = "", from: String): NewsWebFragmentKt {
            return NewsWebFragmentKt().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("FROM", from)
                    putBoolean("showTopBar", showTopBar)
                    putBoolean("showFooterBar", showFooterBar)
                    putString("TITLE", title)
                }
            }
        }

        // Only FROM is written. With no url, onCreateView reads "", and onActivityCreated takes
        // its first branch, which passes a fixed qs value to the redirect template.
        @JvmStatic
        fun getInstance(enterReceive: Boolean): NewsWebFragmentKt {
            return NewsWebFragmentKt().apply {
                arguments = Bundle().apply {
                    putString("FROM", "WEB_ENTER_RECEIVE")
                }
            }
        }
    }

    /**
     * Each read pops the top entry, so reading it twice removes two URLs; an empty stack gives "".
     */
    val jsBackUrl: String
        get() {
            Constant.LOGGER.debug("backUrlStack is size:" + this.backUrlStack.size)
            return if (this.backUrlStack.empty()) {
                ""
            } else this.backUrlStack.pop()
        }
    /**
     * Filled on the UI thread by JSObj.backUrl and drained by jsBackUrl, last in, first out.
     */
    private val backUrlStack = Stack<String>()

    /**
     * When arguments is null, every field keeps its initializer: empty strings, FROM
     * WEB_LATEST_OFFERS, and both bars shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            this@NewsWebFragmentKt.url = getString("url", "")
            this@NewsWebFragmentKt.ctrl = getString("ctrl", "")
            this@NewsWebFragmentKt.act = getString("act", "")
            this@NewsWebFragmentKt.qs = getString("qs", "")
            this@NewsWebFragmentKt.from = getString("FROM", "WEB_LATEST_OFFERS")
            this@NewsWebFragmentKt.showTopBar = getBoolean("showTopBar", true)
            this@NewsWebFragmentKt.showFooterBar = getBoolean("showFooterBar", true)
            this@NewsWebFragmentKt.title = getString("TITLE", "")
        }
        // Web contents debugging is switched on only in debuggable builds.
        if ((inflater.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Dismissed when onProgressChanged reaches 100 or in onDestroyView, whichever comes first.
        showSmallLoadingDialog()
        return inflater.inflate(R.layout.fragment_news_web, container, false).apply {
            initView(this)
            changeTitle()
        }
    }

    /**
     * Binds the views that onActivityCreated later configures, so it must run before the
     * no-argument initView.
     */
    private fun initView(root: View) {
        rootView = root.findViewById(R.id.rootView)
        kWebView  = root.findViewById(R.id.kWebView)
        rlView = root.findViewById(R.id.rlView)
        frameVideo = root.findViewById(R.id.frameVideo)
    }
    
    override fun onActivityCreated(savedInstanceState:Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()

        var token = ""
        // Without Config.KU_LOGIN the token stays "", which also skips the gift query below.
        if (Config.KU_LOGIN) {
            token = MxSharedPreferences.getSpString(context, Key.Token.toString())
        }
        var goUrl = ""
        if (token != "") {
            KuAppStateUtilKt.getInstance().addQueue({
                presenter.getGiftEventSettingByAccountID()
            }, javaClass, "onActivityCreated")
        }
        Constant.LOGGER.debug("from:$from, url:$url")
        // Branch order matters: the empty-url cases come first. A non-empty url with FROM
        // WEB_INDEX_BANNER, WEB_INDEX_BANNER_SPONSOR or WEB_LATEST_OFFERS reaches else, which
        // builds the URL from ctrl, act and qs and ignores url itself.
        when {
            url == "" && from == "WEB_ENTER_RECEIVE" -> {
                goUrl = String.format(
                    AppApplication.applicationContext.getString(R.string.url_mobile_redirect),
                    MxSharedPreferences.getSpString(context, Key.WebDomain.toString()),
                    "BonusCenter",
                    "LatestOffers",
                    token,
                    "dGFiPTU=",
                    KuCache.getInstance().accountID
                )
            }
            url == "" -> {
                goUrl = String.format(
                    AppApplication.applicationContext.getString(R.string.url_mobile_redirect),
                    MxSharedPreferences.getSpString(context, Key.WebDomain.toString()),
                    "BonusCenter",
                    "LatestOffers",
                    token,
                    "",
                    KuCache.getInstance().accountID
                )
            }
            // Float-button URLs are used as given, after their {token} and {acc} placeholders are
            // filled.
            from == "WEB_FLOAT_BTN" || from == "WEB_FLOAT_BTN_SPONSOR" -> {
                goUrl = loadFloatBtn(url, token)
            }
            from == "WEB_SPONSOR" -> {
                goUrl = url
            }
            from == "WEB_FROM_SM" -> {
                val domain = MxSharedPreferences.getSpString(context, Key.WebDomain.toString())
                // This local url shadows the field; only the local copy has the domain
                // substituted.
                val url = domain.let {
                    url.replace("https://{pf}", it)
                }
                val gameUrl = "GameRedirect=" + URLEncoder.encode("$url?rm=1&refer=appmbl", "utf-8")
                val qsBase64 = Base64.encodeToString(gameUrl.toByteArray(), Base64.DEFAULT)
                goUrl = String.format(
                    AppApplication.applicationContext.getString(R.string.url_mobile_redirect_for_sm),
                    domain,
                    "",
                    "",
                    token,
                    qsBase64,
                    KuCache.getInstance().accountID
                )
            }
            else -> {
                goUrl = String.format(
                    AppApplication.applicationContext.getString(R.string.url_mobile_redirect),
                    MxSharedPreferences.getSpString(context, Key.WebDomain.toString()),
                    ctrl,
                    act,
                    token, qs,
                    KuCache.getInstance().accountID
                )
            }
        }
        Constant.LOGGER.debug("load goUrl:$goUrl")
        // Stored before loading so the cookie checks in the client callbacks already know the
        // redirect host.
        mobileRedirectUrl = goUrl
        kWebView?.loadUrl(goUrl)
        // Hides the footer gift badge again after the gift query has been queued.
        activity?.run {
            findViewById<View>(R.id.imgFooterGiftBadge)?.visibility = View.GONE
        }
    }

    /**
     * Replaces every occurrence of each placeholder. Example: "x?t={token}&a={acc}" with token
     * "abc" and account "42" gives "x?t=abc&a=42"; a URL with no placeholders is returned
     * unchanged.
     */
    private fun loadFloatBtn(checkUrl: String, token: String): String {
        var goUrl: String = checkUrl
        Constant.LOGGER.debug("load goUrl checkUrl:$goUrl")
        goUrl = goUrl.replace("{token}", token)
        goUrl = goUrl.replace("{acc}", KuCache.getInstance().accountID)
        return goUrl
    }

    /**
     * The registrations here are undone in onStop, and the currentWebView set here is cleared in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        MainSwipeRefreshLayout.setCanChildScrollUpCallback(this)
        MainSwipeRefreshLayout.setCustomRefreshListener(object : MainSwipeRefreshLayout.CustomRefreshListener {
            override fun onCustomRefresh() {
                // Pull-to-refresh reloads only the main web view, not a pop-up tab.
                kWebView?.reload()
            }
        })
        (context as BaseActivity?)?.run {
            currentWebView = kWebView
        }
        // isGoingToSM is reset only when both a listener and a page URL exist; otherwise the SM
        // check stays blocked.
        baseListener ?: return
        pageUrl ?: return
        CmdHelper.isNeedRedirect(null, true)
        isGoingToSM.set(false)
    }

    /**
     * Clears the activity's reference so it does not reach this web view while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        (context as BaseActivity?)?.run {
            currentWebView = null
        }
    }

    /**
     * Removes every WebView cookie in the app, not only those of the redirect host, before the
     * views go away.
     */
    override fun onDestroyView() {
        // API 22 and later clear and flush through CookieManager; older versions need
        // CookieSyncManager around the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncManager = CookieSyncManager.createInstance(context)
            cookieSyncManager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
        super.onDestroyView()
        // Drops any queued task this class added, such as the gift query from onActivityCreated.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)

        dismissSmallLoadingDialog()

        // Puts the window back to ADJUST_PAN, replacing the hidden and resize mode that initView
        // set for MainActivityKt.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Unregisters the layout listener added in initView, so onGlobalLayout stops running once
        // the view is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        } else {
            rootView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        }

        kWebView?.stopLoading()
    }

    /**
     * Undoes the callback and refresh listener set in onResume, so a stopped fragment no longer
     * answers scroll or refresh.
     */
    override fun onStop() {
        super.onStop()
        MainSwipeRefreshLayout.removeCanChildScrollUpCallback()
        MainSwipeRefreshLayout.setCustomRefreshListener(null)
    }

    /**
     * rlView stays hidden until a pop-up navigation is allowed through in the pop-up tab's client.
     */
    private fun initView() {
        rlView?.visibility = View.GONE
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        activity?.run {
            if (this is MainActivityKt) {
                // ADJUST_RESIZE makes the visible frame shrink when the keyboard opens, which is
                // what onGlobalLayout measures.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                findViewById<AppCompatImageView>(R.id.imgFooterGiftBadge)?.run {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            }
        }

        initKWebView()
    }


    /**
     * The bridge is added before the settings and before onActivityCreated loads goUrl, so the
     * first page can already call JBS.
     */
    private fun initKWebView() {
        kWebView?.addJsInterface(jsObj, "JBS")
        kWebView?.initSettings(AppApplication.applicationContext, true)
        kWebView?.setBuiltInZoomControls(false)
        kWebView?.setDisplayZoomControls(false)
        kWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        kWebView?.webChromeClient = object : WebChromeClient() {
            // Callback handed over with the current full-screen view; onHideCustomView calls it
            // when leaving full screen.
            var mCustomViewCallback: CustomViewCallback? = null

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // A page that never reports 100 keeps the loading dialog until onDestroyView.
                if (newProgress == 100) {
                    dismissSmallLoadingDialog()
                }
            }

            // Each new window replaces the previous pop-up: rlView is emptied and a fresh tab is
            // created. The tab is handed to the WebViewTransport and sendToTarget lets the WebView
            // load the new window into it. A null context or any exception returns false, and then
            // no window opens.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

                try {
                    rlView?.removeAllViews()
                    subWebView?.removeAllViews()

                    // Added to rlView only after the transport message is sent.
                    subWebView = context?.newTab() ?: return false

                    (resultMsg!!.obj as WebView.WebViewTransport).webView = subWebView
                    resultMsg.sendToTarget()
                    rlView?.addView(subWebView)

                    return true
                } catch (e: Exception) {
                    Constant.LOGGER.warn("create new window get exception", e)
                }
                return false
            }

            // A page closing its pop-up window is treated as a back press on the fragment.
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                this@NewsWebFragmentKt.onBackPressed()
            }

            // Does nothing when no custom view is showing. Otherwise it hides the view, asks a
            // MainActivityKt or LoginActivity host to leave full screen, notifies the callback,
            // and clears the view.
            override fun onHideCustomView() {
                if (mCustomView == null) {
                    return
                }

                mCustomView?.visibility = View.GONE

                when(context){
                    is MainActivityKt -> (context as? MainActivityKt)?.hideFullScreenVideo()
                    is LoginActivity -> (context as? LoginActivity)?.hideFullScreenVideo()
                }

                // Called after the host has removed the view, so the WebView resumes with the view
                // already detached.
                mCustomViewCallback?.onCustomViewHidden()
                mCustomView = null

                kWebView?.clearFocus()
            }

            // Only MainActivityKt and LoginActivity hosts actually show the video. Other hosts and
            // views that already have a parent are marked handled without being shown.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)

                // if a view already exists then immediately terminate the new one
                if (mCustomView != null && callback != null) {
                    callback.onCustomViewHidden()
                    return
                }
                mCustomView = view
                var isHandled = false
                val customView = mCustomView
                if (customView != null) {
                    // A view that already has a parent cannot be added to another layout, so it is
                    // only logged.
                    if (customView.parent == null) {
                        when (context) {
                            is MainActivityKt ->{
                                (context as? MainActivityKt)?.let {
                                    it.showFullScreenVideo(customView)
                                    isHandled = true
                                }
                            }
                            is LoginActivity ->{
                                (context as? LoginActivity)?.let {
                                    it.showFullScreenVideo(customView)
                                    isHandled = true
                                }
                            }
                            else -> {
                                isHandled = true
                            }
                        }

                    } else {
                        isHandled = true
                        Constant.LOGGER.warn("custom view already has a parent!?")
                    }
                }
                if (!isHandled) {
                    Constant.LOGGER.warn("onShowCustomView view is null.")
                }
                // Stored even when no view is shown, so a later onHideCustomView can still reach
                // it.
                mCustomViewCallback = callback
            }
        }

        // Client of the main web view; mUrl is shared by both shouldOverrideUrlLoadingCBL
        // overloads.
        kWebView?.let { webView ->
            webView.setWebViewClient(object : CheckBlackList(webView) {

                var mUrl = ""
                // Captured from showFooterBar when the client is created, after onCreateView has
                // read the arguments. onPageStartedCBL rewrites showFooterBar for each page, so
                // this copy keeps the original choice.
                var saveFooterBarState = this@NewsWebFragmentKt.showFooterBar

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                    mUrl = url ?: ""
                    return commonShouldOverrideUrlLoading(isBlackUrl)
                }

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                    mUrl = request?.url?.toString() ?: ""
                    return commonShouldOverrideUrlLoading(isBlackUrl)
                }

                // Checks run in order: black-listed URL, return to the app index, cookie check,
                // social app link, SM check, not-found page. Returning false lets the WebView load
                // the URL itself.
                private fun commonShouldOverrideUrlLoading(isBlackUrl: Boolean): Boolean {
                    Constant.LOGGER.debug("commonShouldOverrideUrlLoading:{}", mUrl)
                    when {
                        isBlackUrl -> {
                            this@NewsWebFragmentKt.showBlackWindow()
                            return true
                        }
                        // Example: "…/Mobile/Home/Index?x=1#top" loses everything from the first
                        // '?' or '#', is lowercased, ends with "mobile/home/index", and the
                        // fragment is popped.
                        this@NewsWebFragmentKt.isBack2AppIndex(mUrl) || this@NewsWebFragmentKt.isBack2AppIndexSponsor(mUrl) -> {
                            this@NewsWebFragmentKt.popFragmentWithList()
                            return true
                        }
                        else -> {
                            // Runs before the remaining checks, so the cookie guard also runs for
                            // navigations that are later blocked.
                            checkCookies()

                            if (this@NewsWebFragmentKt.isSocialAppOpenScheme(mUrl)) {
                                return true
                            }

                            when {

                                // The first match calls checkAndGoSM with 1, the URL and Game.None
                                // and then pops this fragment; this happens only if an activity is
                                // attached. Every match is blocked from loading.
                                mUrl.lowercase(Locale.getDefault()).contains("checksm/3?inact=1") -> {
                                    if (!this@NewsWebFragmentKt.isGoingToSM.getAndSet(true)) {
                                        activity?.let {
                                            KuDialogHelper.checkAndGoSM(it, 1, mUrl, Game.None) { }
                                            popFragmentWithList()
                                        }
                                    }
                                    return true
                                }
                                // Marks the error page but still returns false, so the not-found
                                // page loads; later pop-up navigations read the flag.
                                mUrl.lowercase(Locale.getDefault()).contains("/error/notfound") -> {
                                    this@NewsWebFragmentKt.isErrorPage = true
                                }
                            }
                        }
                    }
                    return false
                }

                // A black-listed URL shows the dialog but is not returned from, so the page-start
                // work below is skipped for it. Unlike commonShouldOverrideUrlLoading, only
                // isBack2AppIndex is checked here, not the sponsor variant.
                override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                    Constant.LOGGER.debug("onPageStarted:{}", url)
                    when {
                        isBlackUrl -> {
                            this@NewsWebFragmentKt.showBlackWindow()
                        }
                        this@NewsWebFragmentKt.isBack2AppIndex(url) -> {
                            this@NewsWebFragmentKt.popFragmentWithList()
                            return
                        }
                        else -> {
                            checkCookies()

                            // Recorded for every non-black page that is not the app index, before
                            // the footer state and title are updated.
                            this@NewsWebFragmentKt.pageUrl = url

                            if (this@NewsWebFragmentKt.pageUrl != null) {
                                // When saveFooterBarState is true, the footer is shown on every
                                // page except those whose URL, after toLowerCaseE, contains
                                // "/mobile/event/worldcupframe". When it is false, the footer
                                // stays hidden.
                                this@NewsWebFragmentKt.showFooterBar = this@NewsWebFragmentKt.pageUrl?.let {
                                    if (saveFooterBarState) !it.toLowerCaseE().contains("/mobile/event/worldcupframe") else saveFooterBarState
                                } ?: true
                                this@NewsWebFragmentKt.changeTitle(this@NewsWebFragmentKt.pageUrl ?: "")
                            } else {
                                baseListener?.updateActionBar(R.string.main_news)
                            }
                        }
                    }
                }

                override fun onPageFinishedCBL(view: WebView?, url: String?) {
                    Constant.LOGGER.debug("onPageFinished:{}", url)
                    // The cookie check runs again when each page finishes, after the server may
                    // have replaced cookies.
                    checkCookies()
                    super.onPageFinishedCBL(view, url)
                }

                override fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: HashMap<String, String>) {
                    Constant.LOGGER.debug("received SSL Error")
                }
            }.client())
        }

        // Cookies are accepted app-wide, so the BBOAUTH cookie that checkCookies watches can be
        // set by the pages.
        kWebView?.setScrollContainer(false)
        CookieManager.getInstance().setAcceptCookie(true)
    }

    /**
     * The dialog is built inside showAndBlock from the context it supplies; confirming it pops
     * this fragment.
     */
    private fun showBlackWindow() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_is_black_domain)) {
            val dialog = SimpleMessageDialog(it)
            dialog.setListener {
                this@NewsWebFragmentKt.popFragmentWithList()
            }
            dialog
        }
    }

    /**
     * Builds a pop-up web view with the same bridge and basic settings. It uses a plain
     * WebChromeClient, so progress updates, nested windows and full-screen video are not handled
     * in it.
     */
    private fun Context.newTab(): KWebView {

        return KWebView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            addJsInterface(jsObj, "JBS")
            initSettings(this@newTab, true)
            setBuiltInZoomControls(false)
            setDisplayZoomControls(false)

            webChromeClient = WebChromeClient()

            // Checks run in order: black-listed URL, social app link, SM check, then the
            // error-page redirect. Unlike the main client, there is no cookie check here, and the
            // SM check does not pop the fragment.
            webViewClient = object : CheckBlackList(this) {
                var mUrl = ""

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {

                    mUrl = url ?: ""
                    return commonShouldOverrideUrlLoading(isBlackUrl)
                }

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {

                    mUrl = request?.url?.toString() ?: ""
                    return commonShouldOverrideUrlLoading(isBlackUrl)
                }

                private fun commonShouldOverrideUrlLoading(isBlackUrl: Boolean): Boolean {
                    Constant.LOGGER.debug("commonShouldOverrideUrlLoading:{}", mUrl)
                    when {

                        isBlackUrl -> {
                            this@NewsWebFragmentKt.showBlackWindow()
                            return true
                        }
                        this@NewsWebFragmentKt.isSocialAppOpenScheme(mUrl) -> {
                            return true
                        }
                        else -> {
                            val lowerUrl = mUrl.lowercase(Locale.getDefault())
                            when {
                                // Same once-only guard as the main client through the shared
                                // isGoingToSM flag.
                                lowerUrl.contains("checksm/3?inact=1") -> {
                                    if (!this@NewsWebFragmentKt.isGoingToSM.getAndSet(true)) {
                                        activity?.let {
                                            KuDialogHelper.checkAndGoSM(it, 1, mUrl, Game.None) { }
                                        }
                                    }
                                    return true
                                }
                                // Only a MainActivityKt host opens OnlineServiceActivityKt with
                                // the URL as serviceUrl and blocks the load. With any other host
                                // the URL falls through and loads in the tab.
                                this@NewsWebFragmentKt.isErrorPage && mUrl.isNotEmpty() -> {
                                    var isOnlineServicePage = false

                                    activity?.let {
                                        if (it is MainActivityKt) {
                                            isOnlineServicePage = true
                                            val intent = Intent()
                                            intent.setClass(it, OnlineServiceActivityKt::class.java)
                                            intent.putExtra("serviceUrl", mUrl)
                                            it.startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_ONLINE_SERVICE)
                                        }
                                    }
                                    if (isOnlineServicePage) return true
                                }
                            }
                        }
                    }
                    // The pop-up becomes visible only when a navigation is allowed through, so a
                    // tab whose first URL is intercepted stays hidden.
                    rlView?.visibility = View.VISIBLE
                    return false
                }

                override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                    // mUrl takes the value returned by Fortify.validMsg, and that value is also
                    // what gets logged.
                    val loadUrl = Fortify.validMsg(url ?: "")
                    Constant.LOGGER.info("onPageStarted: $loadUrl, isConnected: ${NetworkStatus.isConnected(true)}")

                    this.mUrl = loadUrl
                    super.onPageStartedCBL(view, url, favicon ,false)
                }

                override fun onPageFinishedCBL(view: WebView?, url: String?) {
                    val loadUrl = Fortify.validMsg(url ?: "")
                    Constant.LOGGER.info("onPageFinished: $loadUrl, isConnected: ${NetworkStatus.isConnected(true)}")
                    super.onPageFinishedCBL(view, url)
                }
            }.client()
        }
    }

    /**
     * Null gives false. The query and fragment are cut off at the first '?' or '#' before the
     * lowercase suffix test.
     */
    fun isBack2AppIndex(checkUrl: String?): Boolean {

        return checkUrl?.run {
            Regex("[#?].*").replace(this,"").lowercase(Locale.getDefault()).endsWith("mobile/home/index")
        } ?: false
    }

    /**
     * Only applies when FROM is one of the three sponsor values. Otherwise, and for a null URL, it
     * returns false.
     */
    fun isBack2AppIndexSponsor(checkUrl: String?): Boolean {
        return checkUrl?.run { toLowerCaseE() }?.let {
            if (from == "WEB_FLOAT_BTN_SPONSOR" || from == "WEB_SPONSOR" || from == "WEB_INDEX_BANNER_SPONSOR") {
                Regex("[#?].*").replace(it,"").let { checkUrl ->
                    AppApplication.applicationContext.resources.getStringArray(R.array.url_sponsor_event_back).run {
                        // Returns true for the whole function at the first entry of
                        // url_sponsor_event_back that the stripped URL ends with.
                        forEach { url ->
                            if (checkUrl.endsWith(url)) {
                                return true
                            }
                        }
                    }
                }
            }
            false
        } ?: false
    }

    /**
     * The URL is matched by substring against each entry of R.array.social_media, both passed
     * through toLowerCaseE. A match is always handed to ACTION_VIEW and blocked from the WebView.
     */
    private fun isSocialAppOpenScheme(mUrl: String): Boolean {
        val array = AppApplication.applicationContext.resources.getStringArray(R.array.social_media)
        val lowerUrl = mUrl.toLowerCaseE()
        array.forEach {
            if (lowerUrl.contains(it.toLowerCaseE())) {
                // A URL containing "weibo" first tries the installed app's profile scheme with the
                // parsed profile ID. If the app is missing or an exception occurs, it falls back
                // to the plain VIEW intent below.
                if (lowerUrl.contains("weibo")) {
                    try {
                        val profileId = with(MxPackageUtil) { lowerUrl.getWeiboProfileId() }
                        if (MxPackageUtil.isSinaWeiboInstalled(AppApplication.applicationContext)) {
                            val uri = Uri.parse("sinaweibo://userinfo?uid=$profileId")
                            val intent = Intent("android.intent.action.VIEW", uri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            return true
                        }
                    } catch (ex: Exception) {
                        Constant.LOGGER.error("Open Weibo Application Failed!")
                    }
                }
                // The intent uses the toLowerCaseE form of the URL, not the original string.
                val intent = Intent("android.intent.action.VIEW", Uri.parse(lowerUrl))
                startActivity(intent)
                return true
            }
        }
        return false
    }

    /**
     * If the live cookies for the redirect URL pass compareCookies, they are saved as
     * kuRedirectCookie. Otherwise the saved string is split on ';' and each piece is set again on
     * the redirect host.
     */
    private fun checkCookies() {

        if (mobileRedirectUrl.isEmpty()) {
            return
        }

        val currentCookies = CookieManager.getInstance().getCookie(mobileRedirectUrl)
        if (!compareCookies(currentCookies)) {
            Constant.LOGGER.debug("cookie lost current cookie:{}\n kuRedirectCookie:{}", currentCookies, kuRedirectCookie)
            // Nothing can be restored until a cookie string has been saved once, so an empty
            // kuRedirectCookie just returns.
            if (mobileRedirectUrl.isEmpty() || kuRedirectCookie.isNullOrEmpty()) {
                return
            }
            // Cookies are restored by host name only, so every saved piece goes to that host.
            val domain = Uri.parse(mobileRedirectUrl).host
            val cookies: List<String> = kuRedirectCookie!!.split(";")
            for (cookie in cookies) {
                CookieManager.getInstance().setCookie(domain, cookie)
            }
        } else {
            kuRedirectCookie = currentCookies
        }
    }

    /**
     * Returns false when either string is null, when the live cookies lack "BBOAUTH", or when the
     * two BBOAUTH values differ ignoring case. The last two cases are also reported through
     * Report.addApiFailureLog.
     */
    private fun compareCookies(currentCookies: String?): Boolean {

        if ((kuRedirectCookie == null || currentCookies == null)) {
            return false
        }

        if (!currentCookies.contains("BBOAUTH")) {
            Constant.LOGGER.debug("lose bboauth")
            Report.addApiFailureLog("cookieError", RuntimeException("lose bboauth, currentCookie: \$currentCookies"))
            return false
        }

        if (!getBBOAuthInCookies(currentCookies).equals(getBBOAuthInCookies(kuRedirectCookie), true)) {
            Constant.LOGGER.debug("bboauth is different, current: {},past:{}", getBBOAuthInCookies(currentCookies), getBBOAuthInCookies(kuRedirectCookie))
            Report.addApiFailureLog("cookieError", RuntimeException("bboauth is different, current: \${getBBOAuthInCookies(currentCookies)},  past: \${getBBOAuthInCookies(kuRedirectCookie)}"))
            return false
        }
        return true
    }

    /**
     * Example: "BBOAUTH=abc;lang=en" gives "abc". The name is compared ignoring case, and a null
     * cookie string or a missing name gives "".
     */
    private fun getBBOAuthInCookies(cookie: String?): String {
        val cookies = cookie?.split(";") ?: return ""
        for (s in cookies) {
            val keyValue = s.split("=")
            // Pieces that do not split into exactly two parts on '=' are skipped, such as a value
            // that itself contains '='.
            if(keyValue.size != 2) continue
            if(keyValue[0].equals("BBOAUTH", true)){
                return keyValue[1]
            }
        }
        return ""
    }

    /**
     * Marks each gift event ID by storing the ID under its own key; IDs already stored keep their
     * value, and an empty dataList changes nothing.
     */
    fun showReceive(resp: GetGiftEventSettingByAccountIDResp) {
        resp.dataList.forEach {
            val str = it.giftEventID.toString()
            if (MxSharedPreferences.getSpString(context, str) == "") {
                MxSharedPreferences.putSpString(context, str, str)
            }
        }
    }

    /**
     * Treats the keyboard as open when the window's visible frame is more than 15% shorter than
     * the decor view. This runs only in MainActivityKt and not on pages whose URL contains
     * "WorldCupFrame" or "NewBonus04", matched case-sensitively.
     */
    override fun onGlobalLayout() {
        val view = rootView ?: return
        val mainAc = activity ?: return
        val rect = Rect()
        (context as Activity?)?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        (context as Activity?)?.window?.decorView?.apply {
            val screenheight = height
            val keyBoardHeight = screenheight - rect.height()

            pageUrl?.run {
                if (contains("WorldCupFrame")) {
                    return
                }
                if (contains("NewBonus04")) {
                    return
                }
            }

            if (mainAc is MainActivityKt) {
                // Example: decor height 2000 and visible height 1200 give 800 > 300, so the
                // keyboard opens. A visible height of 1950 gives 50, so hideKeyboard runs after 25
                // ms.
                if (keyBoardHeight > screenheight * 0.15) {
                    mainAc.openKeyboard()
                } else { //隱藏
                    view.postDelayed({
                        mainAc.hideKeyboard()
                    }, 25)
                }
            }
        }
    }

    /**
     * Priority runs from a JS title, to a BonusCenter URL, to the TITLE argument, to the default
     * news title. Called with no arguments from onCreateView, it shows title when set and
     * main_news otherwise. Nothing happens without a baseListener.
     */
    private fun changeTitle(mUrl: String = "", isJs: Boolean = false) {
        baseListener?.run {
            when{
                // jsTitle is cleared even when it was empty, and in that case the bar keeps its
                // current title.
                isJs -> {
                    if (jsTitle.isNotEmpty()) {
                        updateActionBar(jsTitle, false)
                    }
                    jsTitle = ""
                }
                mUrl.contains("BonusCenter") -> updateActionBar(R.string.main_news)
                title.isNotEmpty() -> updateActionBar(title, true)
                else -> updateActionBar(R.string.main_news)
            }
        }
    }

    override fun canSwipeRefreshChildScrollUp(): Boolean {
        return true
    }

    /**
     * The bridge methods run off the UI thread, so state changes are posted with runOnUiThread. If
     * the context is not an Activity, the update is dropped.
     */
    private inner class JSObj{
        /**
         * An empty name is ignored. The title is applied only if pageUrl is non-null when the
         * posted block runs.
         */
        @JavascriptInterface
        fun ChangeTitle(realName: String) {
            if (baseListener == null) return
            when {
                realName.isEmpty() -> return
                else -> {
                    val thisActivity = context as? Activity
                    thisActivity?.runOnUiThread {
                        jsTitle = realName
                        pageUrl?.apply { changeTitle(this, true) }
                    }
                }
            }
        }

        /**
         * Pushes non-empty URLs for jsBackUrl to pop later; nothing is pushed without a
         * baseListener.
         */
        @JavascriptInterface
        fun backUrl(url : String){
            if (baseListener == null) return
            when{
                url.isEmpty() -> return
                else -> {
                    val thisActivity = context as? Activity
                    thisActivity?.runOnUiThread {
                        backUrlStack.push(url)
                    }
                }
            }
        }

        /**
         * The share dialog opens only when ClickUtil.isFastRequest(2000) returns true and a
         * context is attached.
         */
        @JavascriptInterface
        fun shareRefLink(link: String) {
            if (ClickUtil.isFastRequest(2000)) {
                context?.run {
                    ShareAppListDialog(this).apply {
                        setShareLink(link)
                    }
                }?.run {
                    show()
                }
            }
        }
    }
}
