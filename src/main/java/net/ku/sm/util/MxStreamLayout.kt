/*
 * Hosts an IjkVideoView that fills this frame and coordinates choosing and playing a live stream.
 * Channel values are sorted into radar, smart radar or HLS types. hlsSpeedTest runs a guarded
 * speed test through PromiseD closures, while speedTest hands SLDP domains to a lazily created
 * SldpWSHelper. getRadar loops over radar settings and host speed tests until an address or an
 * error is recorded. The view's tag holds the current channel and is cleared by closePlayer, and
 * lifecycle calls and detaching release the helper and the player.
 */
package net.ku.sm.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KFunction1
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.api.RadarApi
import net.ku.sm.api.RadarStreamError
import net.ku.sm.api.SmApi
import net.ku.sm.api.resp.GetRadarSettingResp
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.LastUseDomain
import net.ku.sm.util.ijkplayer.HLSTest
import net.ku.sm.util.ijkplayer.media.IjkVideoView
import net.ku.sm.util.sldp.SldpWSHelper
import org.slf4j.LoggerFactory
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MxStreamLayout : FrameLayout {

    internal val logger = LoggerFactory.getLogger(this::class.java)

    enum class State(val code: Int) { Init(0), Resume(1), Stop(2) }

    companion object {
        /**
         * Order matters: the exact value "R_ra01" is tested before the substring match, so it
         * yields RADAR even though it also contains "_ra01". For example, "A_ra01" gives
         * SMARTRADAR, and any value without "_ra01" gives HLS.
         */
        fun streamType(chVal: String): StreamType {
            return when {
                (chVal == "R_ra01") -> StreamType.RADAR
                (chVal.contains("_ra01")) -> StreamType.SMARTRADAR
                else -> StreamType.HLS
            }
        }
    }

    //測速狀態
    internal val mSpeedTestState = AtomicReference<SpeedTestState>(SpeedTestState.Finish(null))

    //HLS測試
    internal val hlsTest = HLSTest()

    //RADAR
    internal val radarReqRetryCount = AtomicInteger(0)

    /**
     * Assigned in initView, which every constructor calls, so it is set before any other method
     * can run.
     */
    lateinit var ijkVideoView: IjkVideoView

    /**
     * Set by both speed-test entry points; closePlayer clears its tag together with this view's
     * tag.
     */
    var loadingView: View? = null

    /**
     * Adds the player as a full-size child before configuring it.
     */
    fun initView(context: Context) {
        ijkVideoView = IjkVideoView(context)
        addView(ijkVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        initIjkVideoView(ijkVideoView)
    }

    private fun initIjkVideoView(ijkVideoView: IjkVideoView) {
        // native_profileBegin here is paired with native_profileEnd in closePlayer and
        // onDetachedFromWindow.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        // an empty tag means the player was closed
        ijkVideoView.setOnPreparedListener { player ->
            if (tag != "") player.start()
        }
        ijkVideoView.setAspectRatio(1)
        ijkVideoView.setOption(1, "probesize", 16384L)
        ijkVideoView.setOption(1, "analyzeduration", 50000L)
        ijkVideoView.setOption(4, "fast", 1L)
        ijkVideoView.setOption(4, "fpsprobesize", 0L)
        ijkVideoView.setOption(1, "max_ts_probe", 0L)
        ijkVideoView.setOption(1, "dns_cache_clear", 1L)
        ijkVideoView.setOption(1, "protocol_whitelist ", "ffconcat,crypto,file,http,https")
        // The initial mute state follows the shared SmCache flag, so a new view matches the
        // current audio setting.
        if (SmCache.volumeIsMute.get()) {
            ijkVideoView.mute()
        } else {
            ijkVideoView.unmute()
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    /**
     * mSpeedTestState starts as Finish(null), so the first hlsSpeedTest is allowed before any test
     * has run.
     */
    fun hlsSpeedTestState(): SpeedTestState? {
        return mSpeedTestState.get()
    }

    fun hlsSpeedTest(
        firstRoomResp: FirstRoomResp,
        prefer: Int? = null,
        onRadarError: KFunction1<Int, Unit>? = null,
        loadingView: View,
        func: (hlsTestResult: HlsTestResult) -> Unit
    ) {
        // Only a Finish state lets a test begin; while a Testing state is held, any further call
        // logs a warning and returns without starting anything.
        val finish = mSpeedTestState.get() as? SpeedTestState.Finish? ?: run {
            logger.warn("speedTest not finish")
            return
        }
        this.loadingView = loadingView
        // The previous Finish is wrapped in Testing and is also handed, with its nowPlayUri, to
        // the second closure.
        mSpeedTestState.set(SpeedTestState.Testing(finish))

        // A missing chVal falls through streamType to HLS.
        val chVal = firstRoomResp.data?.chVal ?: ""
        val streamType = streamType(chVal)
        logger.info("streamType:${streamType.name} mSpeedTestState:$mSpeedTestState")
        // radar lines first ask the radar station for a stream address, then the lines are tested
        PromiseD.of(block = MxStreamLayoutHlsSpeedTestClosure(streamType, firstRoomResp, this))
            .then(
                MxStreamLayoutHlsSpeedTestClosure2(
                    streamType, finish, this, mutableListOf(), firstRoomResp, chVal,
                    onRadarError, finish.nowPlayUri, prefer, func, loadingView
                )
            )
    }

    fun speedTest(
        chVal: String,
        tUrls: List<WsData.Domain>,
        preferDomain: LastUseDomain? = null,
        loadingView: View,
        func: ((SldpHlsTestResult) -> Unit)? = null
    ) {
        // The channel is stored in this view's tag and in the loading view's tag; closePlayer
        // clears both, and after that the prepared listener no longer starts playback.
        tag = chVal
        this.loadingView = loadingView
        loadingView.tag = chVal

        // One helper is created lazily and reused. Switching to a channel other than the helper's
        // mlastChVal releases all of its connections first.
        if (sldpWSHelper == null) {
            sldpWSHelper = SldpWSHelper(this)
        } else {
            logger.error("chVal:${chVal} mlastChVal:${chVal != sldpWSHelper?.mlastChVal}(${sldpWSHelper?.mlastChVal}) isNowPaying:${sldpWSHelper?.isNowPaying()} isAllDisconnected:${sldpWSHelper?.isAllDisconnected()} ")

            if (chVal != sldpWSHelper?.mlastChVal) {
                sldpWSHelper?.releaseAll()
            }
        }
        logger.error("chVal:${chVal} mlastChVal:${chVal != sldpWSHelper?.mlastChVal}(${sldpWSHelper?.mlastChVal}) isNowPaying:${sldpWSHelper?.isNowPaying()} isAllDisconnected:${sldpWSHelper?.isAllDisconnected()} isSldpTestConnectAllDisconnected:${sldpWSHelper?.isSldpTestConnectAllDisconnected()}")
        logger.error("streamType:${streamType(chVal)}")

        // The test runs only while the helper is not fully disconnected. hasLastUseDomain is true
        // when a preferDomain is passed or SmCache already has one.
        if (sldpWSHelper != null) {
            if (!sldpWSHelper!!.isAllDisconnected()) {
                var hasLastUseDomain = preferDomain != null || SmCache.hasPreferDomain()

                sldpWSHelper?.speedTest(chVal, tUrls, hasLastUseDomain, preferDomain, MxStreamLayoutSpeedTestClosure(chVal, this, func, tUrls))
            }
        }
    }

    fun closePlayer() {
        tag = ""
        loadingView?.tag = ""
        // Only the SLDP player is released here, whereas onDetachedFromWindow and onStop call
        // releaseAll.
        sldpWSHelper?.releaseSldpPlayer()
        ijkVideoView.stopPlayback()
        ijkVideoView.release(true)
        ijkVideoView.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    /**
     * Both outputs are muted, but unmute touches only one of them: the helper when it exists,
     * otherwise the ijk view.
     */
    fun mute() {
        sldpWSHelper?.mute()
        ijkVideoView.mute()
    }

    fun unmute() {
        if (sldpWSHelper == null) {
            ijkVideoView.unmute()
        } else {
            sldpWSHelper?.unmute()
        }
    }

    fun setAspectRatio(targetIndex: Int) {
        ijkVideoView.setAspectRatio(targetIndex)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching tears down all SLDP connections and the ijk player, and ends the native
        // profiling started in initIjkVideoView.
        sldpWSHelper?.releaseAll()
        ijkVideoView.stopPlayback()
        ijkVideoView.release(true)
        ijkVideoView.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    //取得雷達站IP
    fun getRadar(rSteamId: String): PromiseD<Result<Pair<RadarStreamError?, String?>>> {
        // The result pair holds the recorded error first and the stream address second. If the
        // settings request yields no value, the loop breaks and whatever the closures recorded by
        // then is returned.
        return PromiseD.of {
            val radarStreamError = AtomicReference<RadarStreamError?>(null)
            val result = AtomicReference<String?>(null)
            val getRadarSettingResp = AtomicReference<GetRadarSettingResp?>(null)
            val radarBlockHost = mutableListOf<String>()
            // The IP request is started once, before the loop, and a failure is recorded in
            // radarStreamError; the same dIP is passed to every pass.
            val dIP = RadarApi.getIP().onFailure(MxStreamLayoutGetRadarDIPClosure1x1(radarStreamError))

            // retry until a stream address or an error is found; blocked hosts are left out
            do {
                // The value held in getRadarSettingResp is used when it is set. Otherwise the
                // settings are requested and awaited, and a null result ends the loop through
                // break.
                val setting = getRadarSettingResp.get() ?: SmApi.apiGetRadarSetting()
                    .then(MxStreamLayoutGetRadarRadarSettingRespClosure1x1(getRadarSettingResp, radarStreamError, this@MxStreamLayout))
                    .await().getOrNull() ?: break
                // Hosts already in radarBlockHost are dropped, so each pass tests only those
                // rDXHRUrl hosts not yet blocked.
                val allowHost = setting.rDXHRUrl.filter { !radarBlockHost.contains(it) }
                // join blocks this PromiseD block until the whole chain, including the failure
                // handler, has finished, so the loop condition reads settled values.
                RadarApi.radarHostSpeedTest(allowHost)
                    .then(MxStreamLayoutGetRadarClosure1x1x1(dIP, this@MxStreamLayout, setting, rSteamId, radarStreamError))
                    .then(MxStreamLayoutGetRadarClosure1x1x2(this@MxStreamLayout, result, radarStreamError, allowHost, radarBlockHost))
                    .onFailure(MxStreamLayoutGetRadarClosure1x1x3(radarStreamError, this@MxStreamLayout))
                    .join()
                logger.debug("radarReqRetryCount:$radarReqRetryCount result:${result.get()}")
            } while (result.get() == null && radarStreamError.get() == null)

            // message() supplies a string resource id that is resolved through the app context
            // only for logging.
            radarStreamError.get()?.message()?.also {
                logger.debug("radarStreamError:${SmApp.appContext.getString(it)}")
            }

            return@of radarStreamError.get() to result.get()
        }
    }

    /**
     * Starts at Init and is written by onResume and onStop.
     */
    val state = AtomicReference<State>(State.Init)

    fun onResume() {
        state.set(State.Resume)
    }

    fun onStop() {
        state.set(State.Stop)
        // Stopping also releases every SLDP connection held by the helper.
        sldpWSHelper?.releaseAll()
    }

    private var sldpWSHelper: SldpWSHelper? = null

    private var sldpVideoWidth = 0
    private var sldpVideoHeight = 0
    /**
     * Only portrait sizes (width < height) change anything. Ratios are rounded to two decimals by
     * adding 0.005 and truncating; for example, 720x1280 gives 0.5625, which becomes 0.56.
     */
    fun resetSldpRatioWithSize(width: Int, height: Int) {
        logger.debug("resetSldpRatio, $width x $height, current: $measuredWidth x $measuredHeight")
        sldpVideoWidth = width
        sldpVideoHeight = height
        if (width < height) {
            val ratio = ((width.toFloat() / height.toFloat() + 0.005) * 100).toInt() / 100f
            val measureRatio = ((measuredWidth.toFloat() / measuredHeight.toFloat() + 0.005) * 100).toInt() / 100f
            logger.debug("resetSldpRatio, ratio: $ratio, measureRatio: $measureRatio")
            // Example: a measured size of 900x1800 gives 0.5, so finalWidth = 0.56*1800 = 1008,
            // marginPx = 54, and both margins become -55.
            if (ratio != measureRatio) {
                val finalWidth = (ratio * measuredHeight).toInt()
                logger.debug("resetSldpRatio, ratio: $ratio, final Width = $finalWidth")
                val marginPx = (finalWidth - measuredWidth) / 2
                (this.layoutParams as RelativeLayout.LayoutParams).apply {
                    marginStart = -marginPx - 1
                    marginEnd = -marginPx - 1
                }
            }
        }
    }
}
