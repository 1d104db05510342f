/*
 * Extends the platform WebView with one-call setup, a six-entry history of navigation events,
 * cookie clearing that keeps chosen domains, and a WebViewClient wrapper that reports errors and
 * redirect checks. CheckBlackList builds that client: each callback first records history or files
 * a report, then calls an open ...CBL hook whose default goes back to a default... method on the
 * client and so to the stock WebViewClient behaviour. Subclasses override the hooks to change
 * results and may call the defaults to keep the stock behaviour. addHis writes the history and the
 * get...UrlRecord methods read it, so reports can carry the recent events.
 */
package net.ku.ku.util.webview

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.util.ArrayMap
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringDef
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmStatic
import net.ku.ku.AppApplication
import net.ku.ku.base.BaseModel
import net.ku.ku.exception.WebViewUrlLoadException
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.Constant

/**
 * Construct it from code or a layout, then call initSettings or initCustomizedSettings before
 * loading content so the settings and cookie policy are in place.
 */
class KWebView : WebView {
    private var onScrollChangedCallback: OnScrollChangedCallback? = null
    /**
     * Navigation history, oldest first: index 0 holds the oldest of six entries and index 5 the
     * newest, and a slot stays null until six entries have been added.
     */
    private val urls = arrayOfNulls<String>(6)
    /**
     * Sent along with SSL error reports built in CheckBlackList.onReceivedSslError, and nothing
     * else in this file reads it.
     */
    var currentMember: String? =null

    constructor(context: Context) : super(context) {
        try {
            // Remote debugging of web content is turned on only when the app's manifest marks it
            // debuggable; the setting is static and covers every WebView in the process.
            setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        } catch (t: Throwable) {
            // Any Throwable here is logged and swallowed, so building the view never fails because
            // of this call.
            Constant.LOGGER.error("KWebView setWebContentsDebuggingEnabled t:{}", t.message)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        try {
            setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        } catch (t: Throwable) {
            Constant.LOGGER.error("KWebView setWebContentsDebuggingEnabled t:{}", t.message)
        }
    }

    fun initSettings(context: Context, isSupportMultipleWindows: Boolean) {
        initCustomizedSettings(context, isSupportMultipleWindows)
    }

    /**
     * The defaults give the app-wide user agent and no zoom; initSettings is the same call with
     * only the window flag set.
     */
    fun initCustomizedSettings(context: Context,
                               isSupportMultipleWindows: Boolean,
                               userAgent: String? = AppApplication.USERAGENT,
                               isSupportZoom: Boolean = false) {
        Constant.LOGGER.debug("initWebView...")
        CmdHelper.isNeedRedirect(null, true)
        // Inside this block, names WebSettings has (setJavaScriptEnabled, setCacheMode,
        // setSupportZoom and others) go to the settings object, while setVisibility has no
        // WebSettings match and so acts on this view.
        with(settings) {
            allowFileAccess = true
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            setJavaScriptEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
            mediaPlaybackRequiresUserGesture = false
            setCacheMode(WebSettings.LOAD_DEFAULT)
            Constant.LOGGER.debug("userAgent:" + userAgent)
            setUserAgentString(userAgent)
            setVisibility(VISIBLE)
            databaseEnabled = true
            setSupportZoom(isSupportZoom)
            setGeolocationEnabled(true)
            setSupportMultipleWindows(isSupportMultipleWindows)
            setAppCacheEnabled(true)
            setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).absolutePath)
            // On Lollipop and later, mixed content is loaded in compatibility mode rather than the
            // stricter default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // The geolocation database path is set only below Nougat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).absolutePath)
            }
        }
        // Cookies are always accepted; on Lollipop and later third-party cookies are also allowed
        // for this view and the store is flushed at once.
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setAcceptThirdPartyCookies(this@KWebView, true)
                flush()
            }
        }
        // Removes JavaScript interfaces registered under these three names, if any, from this
        // view.
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    fun setBuiltInZoomControls(isBuiltInZoomControls: Boolean) {
        settings.builtInZoomControls = isBuiltInZoomControls
    }

    fun setDisplayZoomControls(isDisplayZoomControls: Boolean) {
        settings.displayZoomControls = isDisplayZoomControls
    }

    fun setJavaScriptEnabled(isJavaScriptEnabled: Boolean) {
        settings.javaScriptEnabled = isJavaScriptEnabled
    }

    fun setCacheMode(cacheMode: Int) {
        settings.cacheMode = cacheMode
    }

    fun setSupportZoom(isSupportZoom: Boolean) {
        settings.setSupportZoom(isSupportZoom)
    }

    fun setSupportMultipleWindows(isSupportMultipleWindows: Boolean) {
        settings.setSupportMultipleWindows(isSupportMultipleWindows)
    }

    /**
     * The result callback is used only on KitKat and later; below that the script is passed to
     * loadUrl as it is, and the callback is never called.
     */
    fun evaluateJavascriptCompat(script: String, resultCallback: ValueCallback<String>? = null) {
        Constant.LOGGER.info("KWebView evaluateJavascriptCompat script:" + script)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                evaluateJavascript(script, resultCallback)
            } catch (t: Throwable) {
                Constant.LOGGER.info("KWebView evaluateJavascriptCompat t:" + t.message)
            }
        } else {
            loadUrl(script)
        }
    }

    /**
     * Meant for onCreateWindow: it hands the new view to the message's WebViewTransport and sends
     * the message. If resultMsg.obj is not a WebViewTransport the cast throws.
     */
    fun sendCreateWindow2Target(resultMsg: Message, webView: KWebView) {
        val transport: WebViewTransport = resultMsg.obj as WebViewTransport
        transport.setWebView(webView)
        resultMsg.sendToTarget()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Scroll offsets go to the registered callback after the platform has handled them; with
        // no callback set, nothing more happens.
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }

    override fun getWebChromeClient(): WebChromeClient? {
        return try {
            super.getWebChromeClient()
        } catch (t: Throwable) {
            null
        }
    }

    private fun String?.filterRecord(b:Boolean):String{
       return try {
            var r = this ?: ""
            if (b) {
               val index = r?.indexOf("#")
                if (index != -1) {
                    index!!.let { r.substring(it + 1) }
                }
                else {
                    r
                }
            } else {
                r
            }
        } catch (t: Throwable) {
            Constant.LOGGER.error("KWebView getUrlRecord", t.message)
            ""
        }
    }
    /**
     * Shifts each entry one slot toward index 0, dropping the oldest, and puts the new url in the
     * last slot. Only this writer is synchronized on the instance.
     */
    @Synchronized
    fun addHis(url:String){
        for(j in 0..urls.lastIndex-1){
            urls[j] = urls[j+1]
        }
        urls[urls.lastIndex] = url
    }
    /**
     * Reads the newest slot; an empty history gives "".
     */
    fun getCurrentUrlRecord(b:Boolean=false): String {
        var url = urls[urls.lastIndex]
        return url.filterRecord(b)
    }
    /**
     * Reads urls[urls.lastIndex], the same slot getCurrentUrlRecord reads.
     */
    fun getPreviousUrlRecord(b:Boolean=false): String {
        return urls[urls.lastIndex].filterRecord(b)
    }

    /**
     * Joins a copy of all six slots, each run through filterRecord and followed by a comma, so
     * empty slots show as blanks: with two entries a and b the result is ",,,,a,b,".
     */
    fun getAllUrlRecord(b:Boolean=false):String {
        return try {
            val sb = StringBuilder()
            for (u in urls.copyOf(urls.size)) {
                sb.append(u.filterRecord(b)).append(",")
            }
           sb.toString()
        } catch (t: Throwable) {
            Constant.LOGGER.error("KWebView getUrlRecord", t.message)
            ""
        }
    }
    companion object {
        @JvmStatic
        fun copyCookies(domain: String) {
        }

        @JvmStatic
        fun removeAllCookie(excludeDomain : Array<String>) {
            with(CookieManager.getInstance()) {
                val cookies = ArrayMap<String, String?>(excludeDomain.size)
                excludeDomain.forEach {
                    cookies.put(it, this.getCookie(it))
                }
                when {
                    // On Lollipop and later, removal is asynchronous and the flush runs in its
                    // completion callback; older versions remove and flush at once.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                        this.removeAllCookies { this.flush() }
                    }
                    else -> {
                        this.removeAllCookie()
                        this.flush()
                    }
                }
                setCookie(cookies, this)
                flush()
            }
        }

        @JvmStatic
        private fun setCookie(cookies: ArrayMap<String, String?>, cm: CookieManager) {
            cookies.forEach { entry ->
                with(entry.value ?: return@forEach) {
                    split(";").forEach {
                        try {
                            cm.setCookie(entry.key, it)
                        } catch (t: Throwable) {
                            Constant.LOGGER.error("KWebView copyCookies t:{}", t.message)
                        }
                    }
                }
            }
        }
    }
    fun checkSslByPass(error: SslError?, resMap :kotlin.collections.HashMap<String, String>, funOfBlock : (() -> Unit) ?=null) {
        val isPass = resMap.contains(error?.url?.split("?")?.get(0)) ||
                (error?.url?.startsWith("wss://") ?: false) || (error?.url?.startsWith("ws://") ?: false)
        Constant.LOGGER.error(
                "received SSL Error errorCode: " + (error?.primaryError ?: -99) + ", isPass:" + isPass + ", failingUrl: " + (error?.url ?: null)
        )
        if (!isPass) {
            funOfBlock?.let {
                it()
            }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
            WebViewEvent.UnDefined,
            WebViewEvent.ShouldOverrideUrlLoading,
            WebViewEvent.OnPageStarted,
            WebViewEvent.OnProgressChanged,
            WebViewEvent.OnPageFinished
    )
    /**
     * Each event name ends with '#', so a history entry reads as event plus url, and
     * filterRecord(true) strips the event part.
     */
    annotation class WebViewEvent {
        companion object {
            @WebViewEvent
            const val UnDefined = "UnDefined#"
            @WebViewEvent
            const val ShouldOverrideUrlLoading = "shouldOverrideUrlLoading#"
            @WebViewEvent
            const val OnPageStarted = "onPageStarted#"
            @WebViewEvent
            const val OnProgressChanged = "onProgressChanged#"
            @WebViewEvent
            const val OnPageFinished = "onPageFinished#"
        }
    }

    /**
     * kWebView is the view whose history this client writes and reads. client() returns the
     * WebViewClient to install on it.
     */
    open class CheckBlackList(kWebView: KWebView) {
        var baseModel = BaseModel()
        fun client() : WebViewClient {
            return baseWebViewClient
        }

        @Suppress("NAME_SHADOWING", "DEPRECATION")
        private val baseWebViewClient = object : WebViewClient() {
            // URLs without their query, mapped to the time they were last loaded, filled by
            // onLoadResourceCBL and handed to onReceivedSslErrorCBL.
            val resourceMap = HashMap<String, String>()
            /**
             * 黑名單模組，使用request進行判別
             * @param view WebView
             * @param request WebResourceRequest
             * @return Boolean
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Both shouldOverrideUrlLoading forms record the URL, work out isBlackUrl and
                // return what the hook returns. The default false lets the WebView load the URL
                // itself.
                return common(request?.url.toString()).let {
                    this@CheckBlackList.shouldOverrideUrlLoadingCBL(view, request, it)

                }
            }

            /**
             * 黑名單模組，使用URL進行判別
             * @param view WebView，
             * @param url String
             * @return Boolean
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return common(url ?: "").let {
                    this@CheckBlackList.shouldOverrideUrlLoadingCBL(view, url, it)
                }
            }


            // Every call adds a ShouldOverrideUrlLoading history entry before the redirect check
            // runs.
            private fun common(url:String):Boolean {
                kWebView.addHis(WebViewEvent.ShouldOverrideUrlLoading + url)
                return checkIsTestRedirect(url)
            }

            // 背景回報測試轉址，回傳是否需要Redirect
            private fun checkIsTestRedirect(url: String) : Boolean {
                // The test-redirect check and its report run on a background job, so navigation
                // does not wait on the IP lookup. The report carries the full history.
                JobManager.service.submit {
                    if (CmdHelper.isTestRedirect(url)) {
                        val preUrl = kWebView.getPreviousUrlRecord()
                       val  msg = if(!preUrl.isNullOrEmpty()) "testRedirect " + CmdHelper.getAllIpByName(preUrl) else "testRedirect "
                        Report.addApiFailureLog("testRedirect", WebViewUrlLoadException(msg,
                                -1, kWebView.getAllUrlRecord()))
                    }
                }
                // The early return inside apply gives true, and otherwise apply gives back the
                // same value, so the result is always just CmdHelper.isNeedRedirect(url, false).
                return CmdHelper.isNeedRedirect(url, false).apply {
                    if (this) {
                         return true
                    }
                }
            }

            /**
             * 加入黑名單模組
             *
             * @param view WebView
             * @param url String
             * @param favicon Bitmap
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                kWebView.addHis(WebViewEvent.OnPageStarted + url)
                // Page starts are recorded too and run the same redirect check, whose result
                // reaches the hook as isBlackUrl.
                this@CheckBlackList.onPageStartedCBL(view, url, favicon, checkIsTestRedirect(url ?: ""))
            }

            open fun defaultOnPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                onPageFinishedCBL(view, url)
                // Flushes cookies after each finished page, once the hook has run, so they are
                // written to storage.
                CookieManager.getInstance().flush()
            }
            open fun defaultOnPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // The legacy error callback always reports, with an empty URL when failingUrl is
                // null, and then calls the hook.
                Report.addApiFailureLog("WebviewUrlloadException",
                        WebViewUrlLoadException("Web load url error.", errorCode, failingUrl ?: ""))
                onReceivedErrorCBL(view, errorCode, description, failingUrl)
            }
            open fun defaultOnReceivedErrorCBL(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                request?.apply {
                    // The URL is lowercased before the report, and the report is filed only when
                    // request is non-null, while the hook is always called.
                    val failingUrl = (request.url ?: "").toString().lowercase(Locale.getDefault())
                    // Below Marshmallow the error code is not read and -99 is reported in its
                    // place.
                    val errorCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        error?.errorCode ?: -99
                    } else {
                        Constant.LOGGER.debug(" API < 23，return -99")
                        -99
                    }
                    Report.addApiFailureLog("WebviewUrlloadException",
                            WebViewUrlLoadException("Web load url error.", errorCode, failingUrl))
                }
                this@CheckBlackList.onReceivedErrorCBL(view, request, error)

            }

            open fun defaultOnReceivedErrorCBL(view: WebView?,
                                          request: WebResourceRequest?,
                                          error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                // The failing URL is joined with the whole history by ';' so the report shows what
                // led to the error.
                val failingUrl = "${error?.url ?: "null"};${kWebView.getAllUrlRecord()}"
                val errorCode = error?.primaryError ?: -99
                var msg = "Web load url error(ssl)."
                val isCancel = error?.run {
                    // A hostname mismatch is cancelled at once and marked, so the background job
                    // below does not cancel it a second time.
                    if (primaryError == SslError.SSL_IDMISMATCH) {
                        handler?.cancel()
                        true
                    } else {
                        false
                    }

                } ?: false

                error?.apply {
                    if (certificate != null) {
                        msg += "cert:$certificate"
                    }
                }
                Report.addApiFailureLog("WebViewUrlLoadExceptionSslError", WebViewUrlLoadException(msg,errorCode, failingUrl,kWebView.currentMember))

                // In the background a handshake with the same URL is timed and reported. Then,
                // unless the error was already cancelled, the handler is cancelled whenever
                // isUseTestHandshakeResult() returns true, whatever the handshake showed.
                JobManager.service.execute {

                    val url = error?.url ?: "null"
                    val timeAndIsPass = MxOkHttp.testHandshake(url)
                    Report.addApiFailureLog("testHandshake",WebViewUrlLoadException("testHandshake:${timeAndIsPass.first} ${timeAndIsPass.second}",errorCode,failingUrl))
                    if (isCancel) {
                        return@execute
                    }

                    if (!isUseTestHandshakeResult()) {
                        return@execute
                    }

                    handler?.cancel()
                }
                // The hook runs at once on the calling thread, before the background job is done,
                // and gets resourceMap so it can use checkSslByPass. Its default goes to the stock
                // client, which cancels the load.
                this@CheckBlackList.onReceivedSslErrorCBL(view, handler, error, resourceMap)
            }
            open fun defaultOnReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                onReceivedHttpErrorCBL(view, request, errorResponse)
            }
            open fun defaultOnReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                onLoadResourceCBL(view, url)
            }
            open fun defaultOnLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }
        }

        /**
         * ======= callback function====================
         */

        /**
         * 黑名單模組，在event前
         *
         * @param view WebView
         * @param request WebResourceRequest
         * @param isBlackUrl Boolean
         * @return Boolean
         */
        open fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
            // 開放給繼承的CB
            return false
        }

        /**
         * 使用URL
         * @param view WebView
         * @param url String
         * @param isBlackUrl Boolean
         * @return Boolean
         */
        open fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
            // 開放給繼承的CB
            return false
        }

        /**
         * 黑名單模組，在event前
         * @param view WebView
         * @param url String
         * @param favicon Bitmap
         * @param isBlackUrl Boolean
         */
        open fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
            // The default start hook ignores isBlackUrl and only calls the stock onPageStarted.
            baseWebViewClient.defaultOnPageStarted(view, url, favicon)

        }

        open fun onPageFinishedCBL(view: WebView?, url: String?) {
            baseWebViewClient.defaultOnPageFinished(view, url)
        }
        open fun onReceivedErrorCBL(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            baseWebViewClient.defaultOnReceivedErrorCBL(view, errorCode, description, failingUrl)
        }
        open fun onReceivedErrorCBL(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            baseWebViewClient.defaultOnReceivedErrorCBL(view, request, error)
        }
        open fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: kotlin.collections.HashMap<String, String>) {
           baseWebViewClient.defaultOnReceivedSslError(view, handler, error)
        }
        open fun onReceivedHttpErrorCBL(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            baseWebViewClient.defaultOnReceivedHttpError(view, request, errorResponse)
        }

        open fun onLoadResourceCBL(view: WebView?, url: String?) {
            // When isRecordResource() is true, each loaded URL is stored without its query, with
            // the current local time as a 14-digit yyyyMMddHHmmss string; a later load of the same
            // URL overwrites the time. A null URL is not recorded but still goes to the default.
            url?.apply {
                (if (isRecordResource()) url else null)?.let {
                    baseWebViewClient.resourceMap.put(it.split("?")[0], SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(System.currentTimeMillis()))
                }
            }
            baseWebViewClient.defaultOnLoadResource(view, url)
        }

        /**
         * The default false keeps resourceMap empty, so checkSslByPass then passes only ws and wss
         * URLs.
         */
        open fun isRecordResource() : Boolean= false

        /**
         * The default true lets the background SSL job cancel every SSL error it sees, after the
         * handshake report.
         */
        open fun isUseTestHandshakeResult() = true

    }
}
