/*
 * Shows a match radar animation from a web page inside a swipeable pager page, with a looping
 * loading overlay on top until the page script reports that playback has finished. retrySpeedTest
 * schedules a retry runnable only while this page is selected, not paused and in the Idle state.
 * loadUrl asks the LiveActivity presenter for a time and code, builds the radar URL from the
 * stored member API URL, sets LoadingUrl and starts a 60-second timeout. A timeout stops the load,
 * returns to Idle and retries after 10 seconds. A clean radar page finish sets LoadingSuccess,
 * which blocks further retries, then starts the chart and injects the gesture script.
 */
package net.ku.sm.activity.view.room

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.exts.addJsInterface
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SMLifecycleCallback
import net.ku.sm.data.SmCache
import net.ku.sm.ui.SMWebView
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.value.SMKey
import net.ku.sm.value.SMLocale
import net.ku.sm.value.Sport

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class RoomRadarChart(context: Context) : SwipeViewPagerContentLayout(context), SMLifecycleCallback {

    /**
     * Wall-clock millis of the last page selection that triggered a retry, used for the 1000 ms
     * debounce in onPageSelected.
     */
    private var lastSelectedTime = 0L
    /**
     * On API 22 and below the WebView is built on the application context, otherwise on this
     * view's context.
     */
    private val webView = if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) SMWebView(context.applicationContext) else SMWebView(context)
    /**
     * Class name, so every instance shares the same key when removing the speed-test listener.
     */
    val key = javaClass.name
    /**
     * Filled by setupLang during init and sent as the lang query parameter.
     */
    private var lang = ""
    private var matchId: String? = null
    /**
     * Only the value '2' makes openChart send isTeamInvert as true.
     */
    var rAnimate: String? = null
    private var sportType: Sport? = null
    private val loadingLottieAnimView = LottieAnimationView(context)
    private val loadingBgView = View(context)
    /**
     * Both delays are in milliseconds: 60 s before a load is abandoned, 10 s before the next
     * retry.
     */
    private val loadUrlTimeout = 60000L
    private val retrySpeedTestDelayTime = 10000L
    private val radarChartPath = "/view/RadarAnimate.aspx"
    private val thisPageSelected = AtomicBoolean(false)
    /**
     * Only Idle lets canSpeedTest pass, and within this class only the timeout runnable returns
     * the state to Idle.
     */
    private val isLoadUrlState = AtomicReference(LoadUrlState.Idle)
    private val isPause = AtomicBoolean(false)
    /**
     * Cleared at the start of each load and set by main-frame errors, so onPageFinished judges
     * only the current load.
     */
    private val loadUrlFailed = AtomicBoolean(false)

    init {
        // 1 dp in pixels, truncated, e.g. density 3.0 gives 3 and density 1.5 gives 1.
        val onePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt()
        val borderLineConstraint = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, onePixels).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
        val borderLine = View(context).apply {
            background = ColorDrawable(ContextCompat.getColor(context, net.ku.sm.R.color.sm_color_dddddd))
        }
        val webViewConstraint = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
        val loadingBgConstraint = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
        loadingBgView.setBackgroundColor(ContextCompat.getColor(context, net.ku.sm.R.color.sm_color_white))
        // The overlay is visible from construction until the page calls onPlayRadarFinished.
        showLoadingView()
        val loadingSize = resources.getDimensionPixelSize(net.ku.sm.R.dimen.sm_loading_amin_width)
        val loadingConstraint = ConstraintLayout.LayoutParams(loadingSize, loadingSize).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        // Children added later draw above earlier ones, so the order is WebView, white overlay,
        // animation, border line.
        addView(webView, webViewConstraint)
        addView(loadingBgView, loadingBgConstraint)
        addView(loadingLottieAnimView, loadingConstraint)
        addView(borderLine, borderLineConstraint)
        // The page script reaches JSObj under the name "jbs".
        webView.addJsInterface(JSObj(), "jbs")
        webView.webChromeClient = CustomWebChromeClient()
        webView.webViewClient = CustomWebViewClient()
        setupLang()
    }

    enum class LoadUrlState {
        Idle, LoadingUrl, LoadingSuccess
    }

    /**
     * Resets the animation and loops it indefinitely, so every retry shows the overlay again.
     */
    private fun showLoadingView() {
        loadingBgView.visibility = View.VISIBLE
        loadingLottieAnimView.visibility = View.VISIBLE
        loadingLottieAnimView.setAnimation(net.ku.sm.R.raw.sm_loading_ci_65_radar_chart)
        loadingLottieAnimView.repeatCount = ValueAnimator.INFINITE
        loadingLottieAnimView.playAnimation()
    }

    private fun closeLoadingView() {
        loadingBgView.visibility = View.GONE
        loadingLottieAnimView.visibility = View.GONE
    }

    /**
     * Nothing happens if the context is not a LiveActivity or getUrl yields null or an empty
     * string. The state is set to LoadingUrl before loading, so canSpeedTest rejects retries while
     * this load is pending.
     */
    fun loadUrl() {
        (context as? LiveActivity)?.presenter?.getRadarAnimateCodeAndTime { time, code ->
            getUrl(time, code)?.takeIf { it.isNotEmpty() }?.let {
                SmApp.logger.info("loadUrl:$it")
                isLoadUrlState.set(LoadUrlState.LoadingUrl)
                loadUrlFailed.set(false)
                webView.loadUrl(it)
                checkIsLoadingUrlTimeout()
            }
        }
    }

    private fun checkIsLoadingUrlTimeout() {
        postDelayed(checkIsLoadingUrlTimeout, loadUrlTimeout)
    }

    /**
     * Fires only if onPageFinished has not removed it first.
     */
    private val checkIsLoadingUrlTimeout = Runnable {
        SmApp.logger.info("loading url timeout ")
        webView.stopLoading()
        isLoadUrlState.set(LoadUrlState.Idle)
        retrySpeedTest(retrySpeedTestDelayTime)
    }

    /**
     * Removing the pending runnable before posting keeps at most one retry queued; the default
     * delay of 0 runs it on the next message-loop pass.
     */
    private fun retrySpeedTest(delay: Long = 0) {
        if (canSpeedTest()) {
            showLoadingView()
            removeCallbacks(retryCheckSmHostRunnable)
            postDelayed(retryCheckSmHostRunnable, delay)
        }
    }

    /**
     * If no member API URL is stored, this schedules a 10-second retry and returns null. Values
     * are added as already encoded, so the builder does not percent-encode the account name,
     * language, site, time or code.
     */
    private fun getUrl(time: String, code: String): String? {
        val member = SmCache.accountInfo?.member ?: ""
        val site = SmCache.accountInfo?.site?.toString() ?: ""
        val memberApiUrl = SMKey.MemberApiUrl.spString
        if (memberApiUrl.isEmpty()) {
            SmApp.logger.info("no memberApi")
            retrySpeedTest(retrySpeedTestDelayTime)
            return null
        }
        return (memberApiUrl + radarChartPath).toHttpUrlOrNull()?.newBuilder()
                ?.addEncodedQueryParameter("isMobile", "1")
                ?.addEncodedQueryParameter("accountName", member)
                ?.addEncodedQueryParameter("lang", lang)
                ?.addEncodedQueryParameter("site", site)
                ?.addEncodedQueryParameter("time", time)
                ?.addEncodedQueryParameter("code", code)
                ?.build().toString()
    }

    /**
     * Hands off to PromiseD.of with a block built from this view.
     */
    private val retryCheckSmHostRunnable = Runnable {
        PromiseD.of(block = RoomRadarChartRetryCheckSmHostRunnableClosure1x1(this))
    }

    /**
     * The selected flag is always set, but a retry starts only when more than 1000 ms have passed
     * since the last retry that selection triggered. For example, selections at 5000 and 5800 give
     * one retry, and a selection at 6200 gives a second.
     */
    override fun onPageSelected() {
        thisPageSelected.set(true)
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastSelectedTime > 1000) {
            lastSelectedTime = currentTime
            retrySpeedTest()
        }
    }

    /**
     * Cancels only a queued retry; a load already in progress and its timeout keep running.
     */
    override fun onPageUnSelected() {
        thisPageSelected.set(false)
        removeCallbacks(retryCheckSmHostRunnable)
    }

    /**
     * A missing site becomes 0. The when has no else branch, so it covers every SMLocale value.
     */
    private fun setupLang() {
        val siteId: Int = SmCache.accountInfo?.site ?: 0
        lang = when (SMLocale.getEnum(siteId)) {
            SMLocale.TW -> "zht"
            SMLocale.CN -> "zh"
            SMLocale.VN -> "vi"
            SMLocale.TH -> "th"
            SMLocale.ID -> "id"
        }
    }

    /**
     * Each default is the current value, so a call naming only one argument leaves the other
     * fields unchanged, while passing null explicitly clears that field.
     */
    fun updateConfig(
            matchId: String? = this.matchId,
            rAnimate: String? = this.rAnimate,
            sportType: Sport? = this.sportType
    ) {
        this.matchId = matchId
        this.rAnimate = rAnimate
        this.sportType = sportType
    }

    /**
     * Skipped unless all three fields are set and both strings are non-empty. Baseball adds a 500
     * ms momentum delay and a tab list. matchId is inserted unquoted, so the page reads it as a
     * script literal.
     */
    fun openChart() {
        matchId ?: return
        rAnimate ?: return
        sportType ?: return
        val momentumDelay: Int
        val tabs: String
        if (sportType == Sport.Baseball) {
            momentumDelay = 500
            tabs = "{ 3: ['statistics', 'boxScore', 'headToHead', 'standings', 'timeline'],}"
        } else {
            tabs = "{}"
            momentumDelay = 0
        }
        if (!matchId.isNullOrEmpty() && !rAnimate.isNullOrEmpty()) {
            webView.evaluateJavascript("""javascript:postMessage({
                    'event': 'startRD',
                    'data': {
                    'mId': $matchId,
                    'hasMomentum': true, 
                    'momentumDelay': $momentumDelay,
                    'tabs': $tabs,
                    'isTeamInvert': '$rAnimate' === '2'
                    }
                },'*');""", null)
        }
    }

    /**
     * Rereads the asset on every call, and evaluates it before calling observerRadarHtml so that
     * the function it depends on is defined in the page first.
     */
    fun observerHtml() {
        val script = context.assets.open("RadarChart/RadarChartGestureHandler.js").bufferedReader().use { it.readText() }
        webView.evaluateJavascript(script, null)
        webView.evaluateJavascript(
                "observerRadarHtml();",
                null
        )
    }

    /**
     * closeChart and scrollToTop only post event messages to the page and do not change the load
     * state.
     */
    fun closeChart() {
        webView.evaluateJavascript("postMessage({'event': 'destroyRD'}, '*');", null)
    }

    fun scrollToTop() {
        webView.evaluateJavascript("postMessage({'event': 'scrollToTop'}, '*');", null)
    }

    /**
     * All three conditions must hold: page selected, not paused, and no load pending or succeeded.
     */
    private fun canSpeedTest(): Boolean {
        return thisPageSelected.get() && !isPause.get() && isLoadUrlState.get() == LoadUrlState.Idle
    }

    /**
     * On resume, retries at once if the other conditions allow it.
     */
    override fun onResume() {
        isPause.set(false)
        retrySpeedTest()
    }

    override fun onPause() {
        isPause.set(true)
        removeCallbacks(retryCheckSmHostRunnable)
    }

    /**
     * Removes both pending runnables and the speed-test listener registered under key, so no
     * callback reaches this view once it is off the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(checkIsLoadingUrlTimeout)
        removeCallbacks(retryCheckSmHostRunnable)
        SmApp.instance.smLoginUtil?.removeOnSpeedTestListener(key)
    }

    override fun onPageDragging() {
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
    }

    private inner class CustomWebChromeClient : WebChromeClient() {

    }

    /**
     * Only errors on the main frame mark the load as failed; sub-resource errors are just logged.
     */
    private inner class CustomWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            SmApp.logger.info(" Error : " + error?.primaryError)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            SmApp.logger.info("request : " + request?.url + " | statusCode : " + errorResponse?.statusCode)
            if (request?.isForMainFrame == true) loadUrlFailed.set(true)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            SmApp.logger.info("request : " + request?.url)
            if (request?.isForMainFrame == true) loadUrlFailed.set(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SmApp.logger.info("errorCode : " + error?.errorCode + " | description : " + error?.description + " ")
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            SmApp.logger.info("url:$url")
            // Only a radar page that finished without a main-frame error counts, which ignores other URLs loaded in the same
            // WebView. Success cancels the timeout and blocks further retries before the chart is
            // started.
            if (!url.isNullOrEmpty() && url.contains(radarChartPath) && !loadUrlFailed.get()) {
                removeCallbacks(checkIsLoadingUrlTimeout)
                isLoadUrlState.set(LoadUrlState.LoadingSuccess)
                openChart()
                observerHtml()
            }
        }
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, which is why
     * onPlayRadarFinished posts its UI change to the main thread.
     */
    inner class JSObj {
        @JavascriptInterface
        fun onTouchOnSwipeableHtmlElement() {
            // Stops the nearest scrolling ancestor, such as the pager, from taking over touches
            // that start on a swipeable element in the page.
            val view = findViewParentIfNeeds(this@RoomRadarChart)
            view?.requestDisallowInterceptTouchEvent(true)
        }

        @JavascriptInterface
        fun onPlayRadarFinished() {
            SmApp.logger.info("onPlayRadarFinished")
            post {
                closeLoadingView()
            }
        }

        // Walks up to the nearest scrollable container, or the topmost parent if none.
        private fun findViewParentIfNeeds(tag: View): ViewParent? {
            val parent = tag.parent ?: return null
            // A parent that is not a View, such as the window root, ends the walk and is returned
            // as is.
            return when (parent) {
                is ViewPager, is AbsListView, is ScrollView, is HorizontalScrollView, is GridView -> parent
                is View -> findViewParentIfNeeds(parent)
                else -> parent
            }
        }
    }
}
