/*
 * Hosts a deposit web page in a full-screen dialog: a speed test picks the web domain, then the
 * deposit fields from the fragment arguments are POSTed to the trading page and every navigation
 * is watched. The WebUrl holder and its WebUrlState codes track progress from UnSpeedTest through
 * SpeedTestDone, WebviewCallLoadUrl and UrlLoadedByWebview, so onResume builds the page only once
 * the full URL is known and only once. Navigation clients on the main view and on popup tabs
 * dismiss the dialog on about:close or about:blank, hand non-http schemes to other apps, and
 * answer blacklisted domains or SSL errors with a dialog that dismisses this fragment. For
 * auto-scan deposits each finished page is drawn to a bitmap and decoded as a QR code, with a
 * shared counter limiting attempts to three, and a payload containing alipay is launched through
 * the hosting activity.
 */
package net.ku.ku.activity.webView.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import java.net.URLEncoder
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.dialog.DepositErrorMessageDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.Html2QRcodeLink
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

/**
 * Implements View.OnClickListener only for the toolbar cancel button wired in onCreateView;
 * instances come from getInstance, whose bundle becomes the arguments read in onCreate.
 */
class WebDepositDialogFragment : BaseDepositDialogFragment(), View.OnClickListener {
    /**
     * Deposit parameters copied from the arguments in onCreate and appended as they are to the
     * POST body in setWebView, in the order amt, depositType, functionType, token.
     */
    private var amt: String? = null
    private var bankCodeID: String? = null
    private var depositType: String? = null
    private var functionType: String? = null
    private var token: String? = null
    /**
     * With depositType "14" and isBlackListPayway false, this turns on the QR capture after each
     * finished page.
     */
    private var isAutoScan = false //是否為自動介接掃碼
    private var otherMsg = ""
    /**
     * Holds the latest JS alert dialog from either web view; each onJsAlert replaces it, and its
     * button both dismisses it and confirms the JsResult so the page script can continue.
     */
    private var msgDialog: DepositErrorMessageDialog? = null
    /**
     * Starts as the path only; the speed test response prefixes the stored web domain, so url is
     * absolute only from SpeedTestDone on. Navigation callbacks compare each URL against it to
     * mark UrlLoadedByWebview.
     */
    private val webUrl = WebUrl("/Trading/DepositTradingForMobile", WebUrlState.UnSpeedTest)
    private var kWebView: KWebView? = null
    /**
     * Container that receives the popup web views built by newTab when the page opens a new
     * window.
     */
    private var rlView: RelativeLayout? = null
    /**
     * Loading image given an endless rotation in onViewCreated.
     */
    private var smartRoute: AppCompatImageView? = null
    /**
     * Set in onCreateWindow and never cleared, so after any popup a close or blank URL in the main
     * view no longer dismisses the dialog.
     */
    private var hasNewTab = false //是否有開新分頁，有則不關閉頁面
    /**
     * Reset to 0 by onPageFinished and incremented by every capture attempt; once it passes 3 the
     * capture methods return without drawing, so each reset allows at most three attempts.
     */
    private var retryCount = 0 //handleQRCode retry
    /**
     * These optional fields are read with an empty-string default, and setWebView appends each one
     * only when it is not empty.
     */
    private var isTradingPage: String? = null
    private var cryptoCurrencyProtocol: String? = null
    private var cryptoCurrencyRate: String? = null
    private var cryptoCurrencyType: String? = null
    private var isJumped = false //是否有跳轉支付頁面了

    /**
     * Becomes true when a started URL contains pmhonorpay and is never reset, which turns off
     * auto-scan capture for the rest of this dialog's life.
     */
    private var isBlackListPayway = false //是否為黑名單支付方式

    //Presenter
    private val webDepositDialogFragmentPresenter = WebDepositDialogFragmentPresenter(this)
    /**
     * Built once in init by initLifecycleDelegates from the presenter and returned unchanged by
     * getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>>

    init {
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the deposit dialog theme is changed.
        setStyle(0, R.style.AppTheme_DepositDialog)
        fragmentPresenterDelegates = initLifecycleDelegates(webDepositDialogFragmentPresenter)
    }

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    /**
     * A null bundle leaves every field at its default; keys read with an empty default come back
     * empty when absent, which is what setWebView tests to skip them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            amt = bundle.getString("Amt")
            bankCodeID = bundle.getString("BankCodeID", "") //可空
            depositType = bundle.getString("DepositType")
            functionType = bundle.getString("FunctionType")
            token = bundle.getString("Token")
            isAutoScan = bundle.getBoolean("IsAutoScan", false)
            otherMsg = bundle.getString("OtherMsg", "")
            isTradingPage = bundle.getString("IsTradingPage", "")
            cryptoCurrencyProtocol = bundle.getString("CryptoCurrencyProtocol", "")
            cryptoCurrencyRate = bundle.getString("CryptoCurrencyRate", "")
            cryptoCurrencyType = bundle.getString("CryptoCurrencyType", "")
        }
    }

    /**
     * Only finds and stores views; the web view stays unconfigured until setWebView runs after the
     * speed test.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_webdeposit, container, false)
        val toolbar = view.findViewById<View>(R.id.webdeposit_toolbar_cancel)

        //for webView
        toolbar.setOnClickListener(this)
        kWebView = view.findViewById(R.id.kWebView)
        rlView = view.findViewById(R.id.rlView)


        //for 轉圈圈
        smartRoute = view.findViewById(R.id.imgLoading)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rotates the loading image about its own centre, one full turn every 4000 ms, repeating
        // without end.
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.repeatCount = Animation.INFINITE
        animation.duration = 4000
        smartRoute?.setAnimation(animation)
    }

    /**
     * Starts the speed test for the member API; its response rewrites webUrl and sets
     * SpeedTestDone, then posts a closure to the main thread through the presenter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val speedHelper = SpeedHelper.getInstance(AppApplication.applicationContext)
        // Captured before the test starts so the main-thread callback is tied to the session that
        // began this request.
        val startActionSession = webDepositDialogFragmentPresenter.wrapper.session
        speedHelper.speedTest(
            speedHelper.taskForKuMemberApi,
            object : SpeedHelper.SpeedTestListener.Simple {
                override fun onResponse(resp: SpeedTask.Resp?) {
                    // Example: a stored domain D yields D/Trading/DepositTradingForMobile, and the
                    // state moves from UnSpeedTest to SpeedTestDone in the same call.
                    webUrl.set(
                        MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.WebDomain.toString()) + webUrl.url,
                        WebUrlState.SpeedTestDone
                    )
                    Constant.LOGGER.debug("WebDepositFragment WebUrl: " + webUrl.url)
                    webDepositDialogFragmentPresenter.runOnMainThreadInLifecycle(
                        WebDepositDialogFragmentOnActivityCreatedOnResponseClosure1x1(this@WebDepositDialogFragment),
                        startActionSession
                    )
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Builds the page only while the state is exactly SpeedTestDone; setWebView moves it to
        // WebviewCallLoadUrl or later, so coming back to the dialog does not POST the deposit form
        // again, and a resume before the speed test answers does nothing.
        if (WebUrlState.SpeedTestDone == webUrl.webUrlState) {
            webDepositDialogFragmentPresenter.runOnMainThreadInLifecycle({
                setWebView()
            })
        }
        CmdHelper.isNeedRedirect(null, true)
    }

    /**
     * Installs the chrome and navigation clients on the main view and then POSTs the deposit
     * fields to webUrl.url; does nothing when the view was never inflated. It relies on webUrl
     * already holding the full URL from the speed test.
     */
    fun setWebView() {
        val kWebView = this.kWebView
        if (kWebView != null) {
            if (context != null) {
                // The main view passes true to initSettings, while popup tabs from newTab pass
                // false.
                kWebView.initSettings(context!!, true)
            }
            kWebView.setWebChromeClient(object : WebChromeClient() {
                // Returning true marks each console message handled after its text is handed to
                // msgDispatcher.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    Constant.LOGGER.debug("onConsoleMessage:" + consoleMessage.message())
                    msgDispatcher(kWebView, consoleMessage.message())
                    return true
                }

                // A page calling window.close dismisses the whole dialog; dismiss throws
                // IllegalStateException after the state has been saved, so the failure is recorded
                // and dismissAllowingStateLoss is used instead.
                override fun onCloseWindow(window: WebView) {
                    Constant.LOGGER.debug("onCloseWindow:")
                    super.onCloseWindow(window)
                    try {
                        Constant.LOGGER.debug("onCloseWindow dismiss:{}", window.url)
                        dismiss()
                    } catch (e: IllegalStateException) {
                        Report.addApiFailureLog("WebDeposit onCloseWindow dismissAllowingStateLoss: " + window.url, e)
                        dismissAllowingStateLoss()
                    }
                }

                // Replaces the native alert with a non-cancelable DepositErrorMessageDialog; the
                // JsResult is confirmed only from that dialog's button, so the page script stays
                // blocked until the user taps it. Returning true tells the web view the alert was
                // handled.
                override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    msgDialog = DepositErrorMessageDialog(context) {
                        msgDialog?.dismiss()
                        result.confirm()
                    }

                    msgDialog?.setDialogValue(message, false)
                    msgDialog?.setCancelable(false)
                    msgDialog?.show()
                    Constant.LOGGER.debug("onJsAlert show msgDilog url:$url, msg:$message, JsResult:$result")
                    return true
                }

                // Answers a popup request with a fresh KWebView stacked over the main one in
                // rlView, hands it back through the WebViewTransport and sends the message so the
                // web view loads the popup into it. Setting hasNewTab keeps later close URLs in
                // the main view from dismissing the dialog.
                override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                    Constant.LOGGER.debug("onCreateWindow isDialog:" + isDialog + ", isUserGesture:" + isUserGesture)
                    hasNewTab = true
                    val webView = newTab(view.context)
                    rlView?.addView(webView)
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.webView = webView
                    resultMsg.sendToTarget()
                    return true
                }
            })
            // The CBL overrides receive an isBlackUrl flag worked out by KWebView.CheckBlackList;
            // the object installed is the one returned by client().
            kWebView.webViewClient = object : KWebView.CheckBlackList(kWebView) {
                // Last URL this view was sent to or started; onPageFinished shows the view only
                // when the finished URL equals it, fragments ignored.
                var mUrl: String? = null
                // A null url is passed on as the text "is null" so the shared handler always gets
                // a string.
                override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                    Constant.LOGGER.debug("OverrideUrlLoading:$url")
                    //add check black list
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    mUrl = url
                    // Matching the POSTed URL marks it as loaded by the web view; any other URL
                    // leaves the state as it is.
                    if (webUrl.url == url) {
                        webUrl.set(WebUrlState.UrlLoadedByWebview)
                    }
                    return commonShouldOverrideUrlLoading(view, url ?: "is null")
                }

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                    val url = request?.url?.toString() ?: "is null"
                    Constant.LOGGER.debug("OverrideUrlLoading:$url")
                    //add check black list
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    mUrl = url
                    if (webUrl.url == url) {
                        webUrl.set(WebUrlState.UrlLoadedByWebview)
                    }
                    return commonShouldOverrideUrlLoading(view, url)
                }

                // Returns true when the app took the URL over and false to let the web view load
                // it. The checks run in order: close and blank URLs, then the record link, then
                // the scheme.
                private fun commonShouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    // intercept for close
                    if (APPBRIDGE_CLOSE == url || APPBLANK == url) {
                        if (!hasNewTab) { //有跳出新分頁，就不關閉原來的頁面
                            try {
                                Constant.LOGGER.debug("shouldOverrideUrlLoading dismiss:{}", url)
                                dismiss()
                            } catch (e: IllegalStateException) {
                                Report.addApiFailureLog("WebDeposit shouldOverrideUrlLoading dismissAllowingStateLoss: $url", e)
                                dismissAllowingStateLoss()
                            }
                        }
                        return true
                    }
                    //交易紀錄連結改開原生頁面
                    if (url.contains("Mobile/Member/TransactionRecords?query=2")) {
                        mListener?.goRecord()
                        return true
                    }

                    val lc = url.lowercase(Locale.getDefault())
                    if (!(lc.startsWith("https://") || lc.startsWith("http://"))) {
                        //need call another app to finish some job
                        val activity = activity as Activity?

                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            activity?.startActivity(intent)
                        } catch (e: Exception) {
                            Report.addApiFailureLog("WebDeposit on url exception, url: $url", e)
                            return false
                        }
                        // Stops the view from loading the handed-off URL itself after the intent
                        // has been sent.
                        view?.stopLoading()
                        return true
                    }

                    return false
                }

                // The URL is passed through Fortify.validMsg before any check; a blacklisted page
                // shows the block dialog and skips the base handling, so super is always told the
                // URL is not blacklisted.
                override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                    var url = url
                    url = Fortify.validMsg(url)

                    Constant.LOGGER.debug("onPageStarted:$url")

                    //add check black list
                    if (isBlackUrl) {
                        showBlackWindow()
                        return
                    }
                    mUrl = url
                    if (webUrl.url == url) {
                        webUrl.set(WebUrlState.UrlLoadedByWebview)
                    }
                    if (url != null) {
                        // Case-insensitive substring match; once set, later pages cannot clear the
                        // flag.
                        if (url.lowercase(Locale.getDefault()).indexOf("pmhonorpay") != -1) {
                            isBlackListPayway = true
                        }
                    }
                    super.onPageStartedCBL(view, url, favicon, false)
                }

                // Compares URLs after dropping everything from the first #; example: a#x and a#y
                // are equal, a and a?x are not, and null on either side gives false.
                fun isUrlSame(lUrl: String?, rUrl: String?): Boolean {
                    if (lUrl == null || rUrl == null) {
                        return false
                    }
                    return lUrl.replace("#.*".toRegex(), "") == rUrl.replace("#.*".toRegex(), "")
                }

                // The finished URL is run through Fortify.validMsg before the base call and the
                // comparison with mUrl.
                override fun onPageFinishedCBL(view: WebView?, s: String?) {
                    @SuppressWarnings("deprecation")
                    var s: String? = s

                    s = Fortify.validMsg(s)

                    super.onPageFinishedCBL(view, s)
                    Constant.LOGGER.debug("onPageFinished:$s, isAutoScan: $isAutoScan")
                    //載入完成的網址與最後導向的網址相同時才顯示Web
                    if (isUrlSame(mUrl, s)) {
                        // A page finishing while a newer URL has already been requested does not
                        // make the view visible.
                        kWebView.visibility = View.VISIBLE
                    }
                    // Each qualifying finish resets retryCount to 0 and schedules a capture 1000
                    // ms later, giving every finished page a fresh three attempts.
                    if (isAutoScan && "14" == depositType
                        && !isBlackListPayway
                    ) {
                        retryCount = 0
                        kWebView.postDelayed({ capturePictureByWebView() }, 1000)
                    }
                }

                // On each resource load, adds a load listener that rebinds window.close to
                // navigate to about:close, which commonShouldOverrideUrlLoading turns into a
                // dismiss.
                override fun onLoadResourceCBL(view: WebView?, url: String?) {
                    super.onLoadResourceCBL(view, url)
                    Constant.LOGGER.debug("onLoadResource:{}", Fortify.validMsg(url))
                    //for handle hook
                    val clockMsg = "javascript:window.addEventListener('load', function(event) {" +
                            "window['close']=function(){window.location.href='about:close'}; });"
                    view?.evaluateJavascript(clockMsg, null)
                }

                // Any SSL error, whatever its kind, shows the error dialog whose button dismisses
                // this fragment.
                override fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: HashMap<String, String>) {
                    showSslErrorWindow()
                }

                override fun isRecordResource(): Boolean {
                    return true
                }

                override fun isUseTestHandshakeResult(): Boolean {
                    return false
                }
            }.client()
            // Required fields come first in fixed order, then the optional ones only when not
            // empty. Example: Amt=100&DepositType=2&FunctionType=F&Token=T&User=U&DT=millis,
            // followed by &BankCodeID=B when a bank code was given.
            val postData = StringBuilder()
            postData.append("Amt=").append(amt)
            postData.append("&DepositType=").append(depositType)
            postData.append("&FunctionType=").append(functionType)
            postData.append("&Token=").append(token)
            postData.append("&User=").append(MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString()))
            // DT is the current epoch time in milliseconds; the UTC time zone does not change that
            // value.
            postData.append("&DT=").append(Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis)

            // An empty value here means the key was absent, because onCreate reads these with an
            // empty default.
            if ("" != isTradingPage) {
                postData.append("&IsTradingPage=").append(isTradingPage)
            }


            if ("" != bankCodeID) {
                postData.append("&BankCodeID=").append(bankCodeID)
            }

            if ("" != cryptoCurrencyProtocol) {
                postData.append("&CryptoCurrencyProtocol=").append(cryptoCurrencyProtocol)
            }

            if ("" != cryptoCurrencyRate) {
                postData.append("&CryptoCurrencyRate=").append(cryptoCurrencyRate)
            }

            if ("" != cryptoCurrencyType) {
                postData.append("&CryptoCurrencyType=").append(cryptoCurrencyType)
            }

            val postDataStr = postData.toString()
            // Only the logged copy has the token masked; the body sent still carries it.
            Constant.LOGGER.debug("postData:{}", postDataStr.replace("&Token=$token", "&Token=***"))
            // Kotlin's toByteArray encodes in UTF-8, and postUrl sends those bytes as the POST
            // body.
            kWebView.postUrl(webUrl.url, postDataStr.toByteArray())
            // Set after posting, which is what stops onResume from building the page a second
            // time.
            webUrl.set(WebUrlState.WebviewCallLoadUrl)
        }
    }

    /**
     * Used by every blacklist hit in both clients; the dialog's button dismisses this whole
     * fragment, not only the message.
     */
    private fun showBlackWindow() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_is_black_domain)) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener {
                    this@WebDepositDialogFragment.dismiss()
                }
            }
        }
    }

    /**
     * Shared by both navigation clients; confirming the SSL error message also dismisses this
     * fragment.
     */
    fun showSslErrorWindow() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_ssl_error)) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener {
                    this@WebDepositDialogFragment.dismiss()
                }
            }
        }
    }

    /**
     * Builds a popup web view that fills its parent with the same alert, close and navigation
     * handling as the main view, except that close URLs always dismiss the dialog, there is no
     * record-link redirect and a null request URL becomes an empty string. Its finished pages
     * reveal the main kWebView and schedule the QR capture on it, not on the popup.
     */
    private fun newTab(context: Context): WebView {
        val webView = KWebView(context)
        webView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.initSettings(context, false)
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Constant.LOGGER.debug("onConsoleMessage:" + consoleMessage.message())
                msgDispatcher(webView, consoleMessage.message())
                return true
            }

            override fun onCloseWindow(window: WebView) {
                Constant.LOGGER.debug("onCloseWindow:")
                super.onCloseWindow(window)
                try {
                    Constant.LOGGER.debug("onCloseWindow dismiss:{}", window.url)
                    dismiss()
                } catch (e: IllegalStateException) {
                    Report.addApiFailureLog("WebDeposit onCloseWindow dismissAllowingStateLoss: " + window.url, e)
                    dismissAllowingStateLoss()
                }
            }

            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                msgDialog = DepositErrorMessageDialog(context) {
                    msgDialog?.dismiss()
                    result.confirm()
                }

                msgDialog?.setDialogValue(message, false)
                msgDialog?.setCancelable(false)
                msgDialog?.show()
                Constant.LOGGER.debug("onJsAlert show msgDilog url:$url, msg:$message, JsResult:$result")
                return true
            }
        })
        webView.webViewClient = object : KWebView.CheckBlackList(webView) {
            // Separate from the main client's mUrl, so whether the main view becomes visible here
            // depends on the popup's own latest URL.
            var mUrl: String? = null
            override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                Constant.LOGGER.debug("OverrideUrlLoading:$url")
                //add check black list
                if (isBlackUrl) {
                    showBlackWindow()
                    return true
                }
                mUrl = url
                if (webUrl.url == url) {
                    webUrl.set(WebUrlState.UrlLoadedByWebview)
                }
                return commonShouldOverrideUrlLoading(view, url ?: "is null")
            }

            override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                val url = request?.url?.toString() ?: ""
                Constant.LOGGER.debug("OverrideUrlLoading:$url")
                //add check black list
                if (isBlackUrl) {
                    showBlackWindow()
                    return true
                }

                mUrl = url
                if (webUrl.url == url) {
                    webUrl.set(WebUrlState.UrlLoadedByWebview)
                }
                return commonShouldOverrideUrlLoading(view, url)
            }

            private fun commonShouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // intercept for close
                if (APPBRIDGE_CLOSE == url || APPBLANK == url) {
                    try {
                        Constant.LOGGER.debug("shouldOverrideUrlLoading dismiss:{}", url)
                        dismiss()
                    } catch (e: IllegalStateException) {
                        Report.addApiFailureLog("WebDeposit shouldOverrideUrlLoading dismissAllowingStateLoss: $url", e)
                        dismissAllowingStateLoss()
                    }
                    return true
                }

                val lc = url.lowercase(Locale.getDefault())
                if (!(lc.startsWith("https://") || lc.startsWith("http://"))) {
                    //need call another app to finish some job
                    val activity = activity as Activity?

                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        activity?.startActivity(intent)
                    } catch (e: Exception) {
                        Report.addApiFailureLog("WebDeposit on url exception, url: $url", e)
                        return false
                    }
                    view?.stopLoading()
                    return true
                }

                return false
            }

            override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                var url = url
                url = Fortify.validMsg(url)

                Constant.LOGGER.debug("onPageStarted:$url")


                //add check black list
                if (isBlackUrl) {
                    showBlackWindow()
                    return
                }
                mUrl = url
                if (webUrl.url == url) {
                    webUrl.set(WebUrlState.UrlLoadedByWebview)
                }
                if (url != null) {
                    if (url.lowercase(Locale.getDefault()).indexOf("pmhonorpay") != -1) {
                        isBlackListPayway = true
                    }
                }
                super.onPageStartedCBL(view, url, favicon, false)
            }

            fun isUrlSame(lUrl: String?, rUrl: String?): Boolean {
                if (lUrl == null || rUrl == null) {
                    return false
                }
                return lUrl.replace("#.*".toRegex(), "") == rUrl.replace("#.*".toRegex(), "")
            }

            override fun onPageFinishedCBL(view: WebView?, s: String?) {
                @SuppressWarnings("deprecation")
                var s: String? = s

                s = Fortify.validMsg(s)

                super.onPageFinishedCBL(view, s)
                Constant.LOGGER.debug("onPageFinished:$s, isAutoScan: $isAutoScan")
                //載入完成的網址與最後導向的網址相同時才顯示Web
                if (isUrlSame(mUrl, s)) {
                    // Reveals the main view, not this popup, once the popup finishes its latest
                    // requested URL.
                    kWebView?.visibility = View.VISIBLE
                }
                //是否為自動介接掃碼
                if (isAutoScan && "14" == depositType
                    && !isBlackListPayway
                ) {
                    retryCount = 0
                    // The delayed capture draws the main kWebView and shares the same retryCount
                    // as captures started from it.
                    kWebView?.postDelayed({ capturePictureByWebView() }, 1000)
                }
            }

            override fun onLoadResourceCBL(view: WebView?, url: String?) {
                super.onLoadResourceCBL(view, url)
                Constant.LOGGER.debug("onLoadResource:{}", Fortify.validMsg(url))
                //for handle hook
                val clockMsg = "javascript:window.addEventListener('load', function(event) {" +
                        "window['close']=function(){window.location.href='about:close'}; });"
                view?.evaluateJavascript(clockMsg, null)
            }

            override fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: HashMap<String, String>) {
                showSslErrorWindow()
            }

            override fun isRecordResource(): Boolean {
                return true
            }

            override fun isUseTestHandshakeResult(): Boolean {
                return false
            }
        }.client()
        return webView
    }

    /**
     * Only the toolbar cancel id is handled, with the same dismiss fallback as the close paths.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.webdeposit_toolbar_cancel) { // 關閉按鈕
            try {
                Constant.LOGGER.debug("onClick dismiss")
                dismiss()
            } catch (e: IllegalStateException) {
                Report.addApiFailureLog("WebDeposit onClick dismissAllowingStateLoss: ", e)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Tears the main view down in order: stop and pause, clear cache including disk files, history
     * and form data, detach from its parent, then destroy, so destroy runs on a view no longer in
     * the hierarchy.
     */
    override fun onDestroy() {
        if (kWebView != null) {
            kWebView!!.stopLoading()
            kWebView!!.onPause()
            kWebView!!.clearCache(true)
            kWebView!!.clearHistory()
            kWebView!!.clearFormData()
            kWebView!!.destroyDrawingCache()
            (kWebView!!.parent as ViewGroup).removeView(kWebView)
            kWebView!!.removeAllViews()
            kWebView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Older capture path based on capturePicture: retryCount is raised first, then while it is at
     * most 3 a non-null picture is drawn full size into an ARGB_8888 bitmap and decoded, and a
     * null one is tried again 1000 ms later.
     */
    @Deprecated("")
    fun checkScreenAsQRCode() {
        Constant.LOGGER.debug("handleQRCode, width: {}, height: {}, retryCount: {}", kWebView?.width, kWebView?.height, retryCount)
        retryCount++
        val picture = kWebView?.capturePicture()

        if (retryCount <= 3) {
            if (picture != null) {
                val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
                picture.draw(Canvas(bitmap))
                handleQRCode(Html2QRcodeLink.qrcodeBitmap2str(bitmap))
            } else {
                kWebView?.postDelayed({ checkScreenAsQRCode() }, 1000)
            }
        }
    }

    /**
     * for capturePicture when onPageFinished
     */
    fun capturePictureByWebView() {
        // Draws the main view at its current size into a bitmap and decodes a QR string from it;
        // starting from 0, attempts run with retryCount 1, 2 and 3, and the fourth call returns
        // without drawing. A throw, such as createBitmap rejecting a zero width or height before
        // layout, retries after 1000 ms.
        Constant.LOGGER.debug("CapturePictureByWebView width:{} height:{} retry:{}", kWebView?.width, kWebView?.height, retryCount)
        retryCount++

        if (retryCount <= 3) {
            kWebView?.apply {
                try {
                    // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs 1080 × 1920
                    // × 4 = 8,294,400 bytes, about 8.3 MB per attempt.
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    this.draw(canvas)
                    handleQRCode(Html2QRcodeLink.qrcodeBitmap2str(bitmap))
                } catch (t: Throwable) {
                    Constant.LOGGER.error("CapturePictureByWebView t:{}", t.message)
                    postDelayed({ capturePictureByWebView() }, 1000)
                }

            }
        }
    }

    private fun msgDispatcher(webView: WebView?, jsMsg: String?) {
    }

    /**
     * Drops the first IMGDATA.length characters, 22 for the data-URL prefix, and decodes the
     * remaining base64 image to a QR string; the webView argument is not used.
     */
    fun handleQRCode(webView: WebView?, jsMsg: String?) {
        Constant.LOGGER.debug("handleQRCodeBase64 url:$jsMsg")

        //jsMsg is data:image/png;base64,
        if (jsMsg != null) {
            val qrcodeBase64Str = jsMsg.substring(IMGDATA.length)
            handleQRCode(Html2QRcodeLink.qrcode2str(qrcodeBase64Str))
        }
    }

    /**
     * Decodes the QR content from an image URL through Html2QRcodeLink; null input does nothing
     * and schedules no further capture.
     */
    fun handleQRCodeUrl(webView: WebView?, jsMsg: String?) {
        Constant.LOGGER.debug("handleQRCodeUrl url:$jsMsg")
        if (jsMsg != null) {
            handleQRCode(Html2QRcodeLink.qrcodeUrl2str(jsMsg))
        }
    }


    /**
     * qrcode 內容為 alipay 時開啟支付寶，沒有內容則重新擷取畫面
     *
     * @param qrcodeStr
     */
    fun handleQRCode(qrcodeStr: String?) {
        // A non-null string without alipay ends the flow with no action; only null schedules
        // another capture, which still counts against the three-attempt limit.
        Constant.LOGGER.debug("handleQRCodeUrl qrcodeStr:$qrcodeStr")
        if (qrcodeStr != null) {
            if (qrcodeStr.indexOf("alipay") != -1) {
                //do extend alipay flow
                val activity = activity as Activity?

                try {
                    // The decoded text is URL-encoded in UTF-8 and appended as the url parameter
                    // of the alipays scheme link.
                    val alipayUrl = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(qrcodeStr, "utf-8")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(alipayUrl))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    // The result comes back to MainActivityKt under its request code. The fragment
                    // is stored on the activity so it can be reached when that result arrives.
                    if (activity != null && activity is MainActivityKt) {
                        activity.startActivityForResult(intent, MainActivityKt.WEB_DEPOSIT_DIALOG_FRAGMENT_REQUEST_CODE)
                        activity.webDepositDialogFragment = this@WebDepositDialogFragment
                    }
                } catch (e: Exception) {
                    Constant.LOGGER.debug("can't find alipay app")
                    //go to help page
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://ds.alipay.com/"))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    activity?.startActivity(intent)
                }
            }
        } else {
            kWebView?.postDelayed({ capturePictureByWebView() }, 1000)
        }
    }

    /**
     * Presenter bound to this fragment; this file uses only its wrapper session and
     * runOnMainThreadInLifecycle.
     */
    class WebDepositDialogFragmentPresenter(
            fragment: WebDepositDialogFragment) : FragmentPresenter<WebDepositDialogFragment>(fragment)

    /**
     * Mutable holder shared by the speed test callback, setWebView and the navigation clients;
     * set(url, state) replaces both values, while set(state) keeps the url. Because the
     * two-argument set is an operator, webUrl[url] = state calls it as well.
     */
    class WebUrl(var url: String, var webUrlState: Int) {
        operator fun set(url: String, webUrlState: Int) {
            this.url = url
            this.webUrlState = webUrlState
        }

        fun set(webUrlState: Int) {
            this.webUrlState = webUrlState
        }
    }

    /**
     * Source-retained marker whose int codes rise 100, 200, 300, 400 along the loading sequence;
     * the code here only compares them for equality.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class WebUrlState {
        companion object {
            const val UnSpeedTest = 100
            const val SpeedTestDone = 200
            const val WebviewCallLoadUrl = 300
            const val UrlLoadedByWebview = 400
        }
    }

    ////////////////////
    // Others
    ////////////////////
    interface ChangePage {
        /**
         * Called when the page navigates to the transaction-records link, in place of loading it.
         */
        fun goRecord()
    }


    companion object {
        private const val APPBRIDGE_CLOSE = "about:close"

        /**
         * Kept in the companion, so it is shared by every instance and replaced by each
         * two-argument getInstance call; the one-argument getInstance leaves the previous listener
         * in place.
         */
        private var mListener: ChangePage? = null
        const val IMGDATA = "data:image/png;base64,"

        /**
         * The bundle becomes the arguments read in onCreate; a null bundle leaves every field at
         * its default.
         */
        fun getInstance(data: Bundle?): WebDepositDialogFragment {
            val fragment = WebDepositDialogFragment()
            fragment.arguments = data

            return fragment
        }

        fun getInstance(data: Bundle?, listener: ChangePage?): WebDepositDialogFragment {
            val fragment = WebDepositDialogFragment()
            fragment.arguments = data
            mListener = listener
            return fragment
        }

        //纯的empty
        private const val APPBLANK = "about:blank"
    }
}
