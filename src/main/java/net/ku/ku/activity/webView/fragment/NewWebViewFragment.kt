package net.ku.ku.activity.webView.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.R
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.Report
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

/**
 * Bundle argument keys; the code that writes them and the code that reads them must use identical
 * strings.
 */
const val ARGS_WEBURL = "ARGS_WEBURL"
const val ARGS_INDEX_TAG = "ARGS_INDEX_TAG"
const val ARGS_GAME = "game"
const val ARGS_FROM_OTHER_GAME = "ARGS_FROM_OTHER_GAME"
const val ARGS_IS_SUB_FRAGMENT = "isSubFragment"
const val ARGS_SUB_FRAGMENT_INDEX = "subFragmentIndex"
const val JSBRIDGE = "JBS"
const val TAG_FRAGMENT_SUBTAB = "TAG_FRAGMENT_SUBTAB"

/**
 * One tab of NewWebViewActivity: a KWebView that loads the game page (the root tab, index 0) or a
 * window the page opened (sub tabs 1 and 2, created by NewWebViewFragmentSetWebChromeClientClosure).
 */
class NewWebViewFragment : BaseFragment() {

    enum class LoadingType {
        Show,
        Close
    }

    override fun getFragmentPresenterDelegates(): Array<out FragmentPresenter<*>> = initLifecycleDelegates()

    var currentGame: Game = Game.None
    var indexTag: String? = null
    var isFromOtherGame = false
    var isSubFragment = false
    var subFragmentIndex = 0
    private var webUrl: String? = null
    private var callPhoneUrl = ""

    var kWebView: KWebView? = null
    lateinit var flWebViewGameFragment: FrameLayout
    lateinit var progressBar: ProgressBar
    private var imgLoading: View? = null

    /** True once a URL was handed to the WebView, so the activity does not load the game again. */
    var isStartLoad = false
    var loadingFinished = false
    var isFullscreen = false
    /** The orientation this tab asked for; a tab that closes restores the one of the tab below. */
    var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /** The last WebView event of this tab (KWebView.WebViewEvent), read by the JZ report. */
    val jzWebViewEvent = AtomicReference(KWebView.WebViewEvent.UnDefined)

    val newWebViewActivity: NewWebViewActivity?
        get() = activity as? NewWebViewActivity

    val isLoadingVisible: Boolean
        get() = imgLoading?.visibility == View.VISIBLE

    val isWebViewAttachedToWindow: Boolean
        get() = kWebView?.isAttachedToWindow == true

    companion object {
        @JvmStatic
        fun newInstance(game: Game, indexTag: String?, isSubFragment: Boolean, subFragmentIndex: Int, webUrl: String?, fromOtherGame: Boolean): NewWebViewFragment {
            return NewWebViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_GAME, game)
                    putString(ARGS_INDEX_TAG, indexTag)
                    putBoolean(ARGS_IS_SUB_FRAGMENT, isSubFragment)
                    putInt(ARGS_SUB_FRAGMENT_INDEX, subFragmentIndex)
                    putString(ARGS_WEBURL, webUrl)
                    putBoolean(ARGS_FROM_OTHER_GAME, fromOtherGame)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.classLoader = Game::class.java.classLoader
            currentGame = it.getParcelable(ARGS_GAME) ?: Game.None
            indexTag = it.getString(ARGS_INDEX_TAG)
            isSubFragment = it.getBoolean(ARGS_IS_SUB_FRAGMENT, false)
            subFragmentIndex = it.getInt(ARGS_SUB_FRAGMENT_INDEX, 0)
            webUrl = it.getString(ARGS_WEBURL)
            isFromOtherGame = it.getBoolean(ARGS_FROM_OTHER_GAME, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_new_webview, container, false)
        flWebViewGameFragment = root.findViewById(R.id.flWebViewGameFragment)
        progressBar = root.findViewById(R.id.progressBar)
        imgLoading = root.findViewById(R.id.imgLoading)
        kWebView = root.findViewById(R.id.kWebView)
        setWebView()
        // A tab opened by window.open has no URL: its page arrives through the WebViewTransport.
        webUrl?.takeIf { it.isNotEmpty() }?.let { setUrlToWebView(it) }
        return root
    }

    private fun setWebView() {
        val webView = kWebView ?: return
        webView.initSettings(requireContext(), true)
        webView.setBuiltInZoomControls(false)
        webView.setDisplayZoomControls(false)
        webView.webChromeClient = NewWebViewFragmentSetWebChromeClientClosure(this, webView)
        webView.webViewClient = object : KWebView.CheckBlackList(webView) {
            override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                return commonShouldOverrideUrlLoading(url ?: "", isBlackUrl)
            }

            override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                return commonShouldOverrideUrlLoading(request?.url?.toString() ?: "", isBlackUrl)
            }

            private fun commonShouldOverrideUrlLoading(url: String, isBlackUrl: Boolean): Boolean {
                jzWebViewEvent.set(KWebView.WebViewEvent.ShouldOverrideUrlLoading)
                if (isBlackUrl) {
                    showBlackWindow()
                    return true
                }
                // A phone link dials only after the call-phone permission is granted.
                if (url.startsWith(WebView.SCHEME_TEL)) {
                    callPhoneUrl = url
                    Permission.Builder().permissions(arrayOf(Manifest.permission.CALL_PHONE))
                        .messages(arrayOf(R.string.ku_pms_phone_exp))
                        .with(this@NewWebViewFragment, requireContext()).build()
                        .execute(NewWebViewFragmentSetWebViewClientCommonShouldOverrideUrlLoadingClosure1x1x1(this@NewWebViewFragment))
                    return true
                }
                return false
            }

            override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                jzWebViewEvent.set(KWebView.WebViewEvent.OnPageStarted)
                if (isBlackUrl) {
                    showBlackWindow()
                } else {
                    super.onPageStartedCBL(view, url, favicon, false)
                }
            }

            override fun onPageFinishedCBL(view: WebView?, url: String?) {
                super.onPageFinishedCBL(view, url)
                jzWebViewEvent.set(KWebView.WebViewEvent.OnPageFinished)
                setLoadingStatus(LoadingType.Close)
                newWebViewActivity?.let { activity ->
                    activity.isPageFinish = true
                    // The root tab keeps the cookies the redirect page set, so that a new tab can
                    // put back any that went missing.
                    if (!isSubFragment && activity.getKuRedirectCookie().isEmpty() && activity.getMobileRedirectUrl().isNotEmpty()) {
                        CookieManager.getInstance().getCookie(activity.getMobileRedirectUrl())?.let {
                            activity.setKuRedirectCookie(it)
                        }
                    }
                }
            }

            override fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: HashMap<String, String>) {
                webView.checkSslByPass(error, resMap) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(R.string.new_web_view_ssl_error),
                        NewWebViewFragmentSetWebViewClientOnReceivedSslErrorCBLClosure1x1(this@NewWebViewFragment)
                    )
                }
            }
        }.client()
        webView.setScrollContainer(false)
    }

    private fun showBlackWindow() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_is_black_domain)) {
            SimpleMessageDialog(it).apply {
                setListener {
                    finishView("showBlackWindow")
                }
            }
        }
    }

    /**
     * Loads the game URL (it carries the token: it is not logged). subGameType tells which live
     * room the broadcast URL belongs to.
     */
    @JvmOverloads
    fun setUrlToWebView(url: String, subGameType: String? = null) {
        Constant.LOGGER.debug("setUrlToWebView subGameType:{}", subGameType)
        isStartLoad = true
        setLoadingStatus(LoadingType.Show)
        kWebView?.loadUrl(url)
    }

    fun setLoadingStatus(type: LoadingType) {
        when (type) {
            LoadingType.Show -> {
                loadingFinished = false
                imgLoading?.visibility = View.VISIBLE
            }
            LoadingType.Close -> {
                loadingFinished = true
                imgLoading?.visibility = View.GONE
                progressBar.visibility = View.GONE
                newWebViewActivity?.removeSpeedTestInitHandler()
            }
        }
    }

    /** Reports a JZ page that never finished loading, with the last WebView event and its URLs. */
    fun reportJz() {
        Report.addApiFailureLog("JzWebViewEvent", jzWebViewEvent.get() + ";" + (kWebView?.getAllUrlRecord() ?: ""))
    }

    fun webViewCanGoBack(): Boolean = kWebView?.canGoBack() == true

    override fun onBackPressed(): Boolean {
        if (webViewCanGoBack()) {
            kWebView?.goBack()
        } else {
            finishView("onBackPressed")
        }
        return true
    }

    /**
     * Closes this tab; when no tab is left, the activity finishes.
     */
    fun finishView(from: String) {
        Constant.LOGGER.debug("finishView from:{}, subFragmentIndex:{}", from, subFragmentIndex)
        val activity = newWebViewActivity ?: return
        activity.removeTab(subFragmentIndex, this)
        if (activity.getTabNotNullSize() == 0) {
            activity.finish()
            return
        }
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            .remove(this)
            .commitAllowingStateLoss()
    }

    /** True when every cookie kept from the redirect page is still in the given cookie string. */
    fun compareCookies(cookies: String): Boolean {
        val kept = newWebViewActivity?.getKuRedirectCookie() ?: return true
        return kept.split(";").all { cookies.contains(it.trim()) }
    }

    /** An alert of a page without its own address (a blank popup) closes its tab. */
    fun isClearHistory(url: String?): Boolean = url.isNullOrEmpty() || url == "about:blank"

    /** Games entered from a web lobby open their game in a window that replaces the lobby tab. */
    fun isCloseWindowGame(game: Game?): Boolean = game?.pageType == "KU_WEB_LOBBY_GAME"

    /** KuPeople is the KU live game (BB_LiveGame); any page of it counts. */
    fun isKuPeopleUrl(url: String?): Boolean = !url.isNullOrEmpty() && currentGame == Game.BB_LiveGame

    fun setActivityOrientation(from: String, orientation: Int) {
        Constant.LOGGER.debug("setActivityOrientation from:{}, orientation:{}", from, orientation)
        this.orientation = orientation
        newWebViewActivity?.setOrientation(orientation)
    }

    fun doSubFragmentFullScreen() {
        newWebViewActivity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /** Full screen while the keyboard is up: the navigation bar stays so the input can resize. */
    fun doSubFragmentFullScreenEdit() {
        newWebViewActivity?.window?.let {
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    fun undoSubFragmentFullScreen() {
        newWebViewActivity?.let {
            it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            it.window.setSoftInputMode(it.initSoftInputMode)
        }
    }

    fun startCallPhoneIntent() {
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(callPhoneUrl)))
        } catch (ex: Exception) {
            Constant.LOGGER.error("startCallPhone Error!:{}", ex)
        }
    }

    override fun onResume() {
        super.onResume()
        kWebView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        kWebView?.onPause()
    }

    override fun onDestroyView() {
        newWebViewActivity?.removeTab(subFragmentIndex, this)
        kWebView?.stopLoading()
        kWebView?.destroy()
        kWebView = null
        super.onDestroyView()
    }
}
