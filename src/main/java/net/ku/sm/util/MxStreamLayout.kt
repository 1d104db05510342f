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
import kotlin.reflect.KFunction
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
         * An exact match on "R_ra01" is plain radar. Any other value containing "_ra01" is smart
         * radar, and everything else is HLS. The order of the checks matters.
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

    lateinit var ijkVideoView: IjkVideoView

    var loadingView: View? = null

    fun initView(context: Context) {
        ijkVideoView = IjkVideoView(context)
        addView(ijkVideoView, -1, -1)
        initIjkVideoView(ijkVideoView)
    }

    private fun initIjkVideoView(ijkVideoView: IjkVideoView) {
        // The native libraries are loaded before any option is set on the player.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        // an empty tag means the player was closed
        ijkVideoView.setOnPreparedListener { player ->
            if (tag != "") player.start()
        }
        ijkVideoView.setAspectRatio(1)
        // The small probe size and analyze duration shorten startup, at the cost of less stream
        // detection.
        ijkVideoView.setOption(1, "probesize", 16384L)
        ijkVideoView.setOption(1, "analyzeduration", 50000L)
        ijkVideoView.setOption(4, "fast", 1L)
        ijkVideoView.setOption(4, "fpsprobesize", 0L)
        ijkVideoView.setOption(1, "max_ts_probe", 0L)
        ijkVideoView.setOption(1, "dns_cache_clear", 1L)
        ijkVideoView.setOption(1, "protocol_whitelist ", "ffconcat,crypto,file,http,https")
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

    fun hlsSpeedTestState(): SpeedTestState? {
        return mSpeedTestState.get()
    }

    fun hlsSpeedTest(
        firstRoomResp: FirstRoomResp,
        prefer: Int? = null,
        onRadarError: KFunction<Unit>? = null,
        loadingView: View,
        func: (hlsTestResult: HlsTestResult) -> Unit
    ) {
        // Only one test may run at a time. While the state is Testing, a second call logs a
        // warning and returns. The previous Finish is kept inside Testing, and its URI is used to
        // skip reloading the same radar address.
        val finish = mSpeedTestState.get() as? SpeedTestState.Finish? ?: run {
            logger.warn("speedTest not finish")
            return
        }
        this.loadingView = loadingView
        val lastUri = finish.nowPlayUri
        mSpeedTestState.set(SpeedTestState.Testing(finish))

        val tag = firstRoomResp.data?.chVal ?: ""
        val timeoutlist = mutableListOf<String>()
        val streamType = streamType(tag)
        logger.info("streamType:${streamType.name} mSpeedTestState:$mSpeedTestState")
        PromiseD.of {
            when (streamType) {
                StreamType.HLS -> {
                    logger.error("hlsStart start")

                    return@of hlsTest.hlsSpeedTest(firstRoomResp, this)?.await()

                }
                StreamType.RADAR -> {
                    // getOrThrow passes a failed Result to the promise's failure path, which is
                    // not handled here.
                    return@of getRadar(firstRoomResp.data?.chVal ?: "").await().getOrThrow()
                }
                StreamType.SMARTRADAR -> {
                    // A smart radar channel such as X_ra01 is requested as X_da01.
                    return@of getRadar("${(firstRoomResp.data?.chVal ?: "").replace("_ra01", "")}_da01").await().getOrThrow()
                }
            }
        }.then {
            when (streamType) {
                StreamType.HLS -> {
                    logger.error("hlsStart stop")

                    @Suppress("UNCHECKED_CAST")
                    val timeout = it as? List<String> ?: emptyList()
                    // With no timed-out hosts, the earlier Finish is restored unchanged. Otherwise
                    // the state is marked finished with the last URI, and the timed-out list is
                    // stored in SmCache for later tests.
                    if (timeout.isEmpty()) mSpeedTestState.set(finish)
                    else {
                        mSpeedTestState.set(SpeedTestState.Finish(lastUri, true))

                        timeoutlist.addAll(timeout)
                        SmCache.hlsTimeout = timeoutlist
                    }
                    context.runOnUiThread {
                        loadingView?.gone()

                        val hlsTestResult =
                            HlsTestResult(tag = tag, uri = null, timeout = timeout, curPos = firstRoomResp.ts.orDefault().toLong())
                        func(hlsTestResult)
                    }
                }
                StreamType.RADAR, StreamType.SMARTRADAR -> {
                    val data = (it as Pair<*, *>).second as String
                    val uri =
                        Uri.parse(data)

                    // The same radar URI means the stream is already playing. Only the state is
                    // reset, and the player is not reloaded.
                    if (lastUri == uri) {
                        logger.info("radar same uri return")
                        mSpeedTestState.set(SpeedTestState.Finish(uri))
                        return@then
                    }
                    context.runOnUiThread {
                        try {
                            ijkVideoView.apply {
                                ijkVideoView.setVideoPath(tag,uri,streamType)
                                listener = object : IjkVideoView.Listener {
                                    override fun onPrepared(ijkVideoView: IjkVideoView) {
                                        ijkVideoView.start()
                                    }

                                    override fun onError(ijkVideoView: IjkVideoView) {
                                        logger.error("radar ijkVideoView onError")
                                        onRadarError?.call()
                                    }

                                    override fun onCompletion(ijkVideoView: IjkVideoView) {

                                    }

                                    override fun onBufferingUpdate(
                                        ijkVideoView: IjkVideoView,
                                        percent: Int
                                    ) {
                                        logger.error("radar onBufferingUpdate:$percent, $streamType")
                                        //如果檔名為*_da01要在未結束時繼續操作
                                        if (streamType == StreamType.SMARTRADAR) {
                                            // The *_da01 stream must keep playing until it ends.
                                            // Buffering reaching 100 after playTimeout passes 300
                                            // is treated as an error, so the caller can switch
                                            // sources.
                                            if (percent == 100 && ijkVideoView.playTimeout > 300) {
                                                logger.error("ijkVideoView onError: percent = 100 ")
                                                onRadarError?.call()
                                                return
                                            }
                                        } else {
                                            // For plain radar, the first buffering update counts
                                            // as a success. The domain is saved and playback
                                            // starts.
                                            mSpeedTestState.set(SpeedTestState.Finish(uri, true))
                                            SmCache.saveLastUseDomain(
                                                LastUseDomain(
                                                    ts = System.currentTimeMillis(),
                                                    lastUseDomain = uri.host.orEmpty(),
                                                    chVal = firstRoomResp.data?.chVal ?: ""
                                                )
                                            )
                                            ijkVideoView.start()
                                            return
                                        }
                                    }
                                }
                            }

                            // Here the state and domain are saved as soon as setVideoPath returns
                            // without throwing, before the player reports prepared. The
                            // preferDomain timestamp is stored with the caller's prefer value,
                            // which may be null.
                            mSpeedTestState.set(SpeedTestState.Finish(uri, true))
                            SmCache.saveLastUseDomain(
                                LastUseDomain(
                                    ts = System.currentTimeMillis(),
                                    lastUseDomain = uri.host.orEmpty(),
                                    chVal = firstRoomResp.data?.chVal ?: ""
                                )
                            )
                            SmCache.preferDomain = Pair(System.currentTimeMillis(), prefer)

                        } catch (e: Exception) {
                            logger.error("ijkVideoView.setVideoPath error => ${e.message}")
                            mSpeedTestState.set(SpeedTestState.Finish(uri))
                            onRadarError?.call()
                        }
                    }
                }
            }
        }
    }

    fun speedTest(
        chVal: String,
        tUrls: List<WsData.Domain>,
        preferDomain: LastUseDomain? = null,
        loadingView: View,
        func: ((SldpHlsTestResult) -> Unit)? = null
    ) {
        tag = chVal
        this.loadingView = loadingView
        loadingView.tag = chVal

        if (sldpWSHelper == null) {
            sldpWSHelper = SldpWSHelper(this)
        } else {
            logger.error("chVal:${chVal} mlastChVal:${chVal != sldpWSHelper?.mlastChVal}(${sldpWSHelper?.mlastChVal}) isNowPaying:${sldpWSHelper?.isNowPaying} isAllDisconnected:${sldpWSHelper?.isAllDisconnected} ")

            // Players are released only when the channel changes. Reopening the same channel keeps
            // the existing connections.
            if (chVal != sldpWSHelper?.mlastChVal) {
                sldpWSHelper?.releaseAll()
            }
        }
        logger.error("chVal:${chVal} mlastChVal:${chVal != sldpWSHelper?.mlastChVal}(${sldpWSHelper?.mlastChVal}) isNowPaying:${sldpWSHelper?.isNowPaying} isAllDisconnected:${sldpWSHelper?.isAllDisconnected} isSldpTestConnectAllDisconnected:${sldpWSHelper?.isSldpTestConnectAllDisconnected}")
        logger.error("streamType:${streamType(chVal)}")

        if (sldpWSHelper != null) {
            // After all connections are disconnected, no test runs and func is never called.
            if (!sldpWSHelper!!.isAllDisconnected) {
                // When a previous domain exists, either passed in or cached, the helper is told to
                // prefer it.
                var hasLastUseDomain = preferDomain != null || SmCache.hasPreferDomain()

                sldpWSHelper?.speedTest(chVal, tUrls, hasLastUseDomain, preferDomain, fun(result: SldpHlsTestResult?) {
                    context.runOnUiThread {
                        result?.let {
                            SmCache.saveLastUseDomain(
                                LastUseDomain(
                                    ts = System.currentTimeMillis(),
                                    lastUseDomain = it.domain,
                                    chVal = chVal), canOverrideGuest = true
                            )

                        }
                        // func is called only with a non-null result, after the domain has been
                        // saved.
                        if (result != null) {
                            func?.invoke(result)
                        }
                    }
                }
                )
            }
        }
    }

    fun closePlayer() {
        // Clearing the tag makes the prepared listener skip start(), so a player that finishes
        // preparing after closing stays silent.
        tag = ""
        loadingView?.tag = ""
        sldpWSHelper?.releaseSldpPlayer()
        ijkVideoView.stopPlayback()
        ijkVideoView.release(true)
        ijkVideoView.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    fun mute() {
        sldpWSHelper?.mute()
        ijkVideoView.mute()
    }

    fun unmute() {
        // While an SLDP helper exists, unmute goes only to it, whereas mute always goes to both
        // players.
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
        sldpWSHelper?.releaseAll()
        ijkVideoView.stopPlayback()
        ijkVideoView.release(true)
        ijkVideoView.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    //取得雷達站IP
    fun getRadar(rSteamId: String): PromiseD<Result<Pair<RadarStreamError?, String?>>> {
        return PromiseD.of {
            var radarSetting: GetRadarSettingResp? = null
            var radarError: RadarStreamError? = null
            var result: String? = null

            val waitToTestIP: MutableList<String> = arrayListOf()

            // retry until a stream address or an error is found, at most 5 setting requests
            do {
                val dIP = RadarApi.getIP()
                    .onFailure {
                        radarError = RadarApi.getRadarStreamError(it.message)
                    }

                // The radar setting is fetched once and reused on later passes, so each pass only
                // retests hosts.
                val setting = radarSetting ?: SmApi.apiGetRadarSetting().then {
                    radarSetting = it.getOrNull()?.also {
                        radarReqRetryCount.getAndIncrement()
                    }
                    radarSetting
                }.await().getOrNull()

                setting?.let { radarEntity ->
                    val IPList = radarEntity.RDXHRUrl.asSequence().filter { !waitToTestIP.contains(it) }.toMutableList()
                    RadarApi.radarHostSpeedTest(IPList).then {
                        // Waits for the IP lookup started at the top of the pass before requesting
                        // the room. A failure of that lookup sets radarError, which ends the loop.
                        dIP.join()
                        SmApi.apiGetFirstRoom(radarEntity.radarIP, radarEntity.radarPort, streamId = rSteamId, streamPwd = radarEntity.streamPwd)

                    }.then {
                        waitToTestIP.addAll(IPList)
                        result = it
                        logger.info("checkfirstRoomInfo ${it}")
                        Unit
                    }.onFailure {
                        radarError = RadarApi.getRadarStreamError(it.message)
                        logger.warn("getFirstRoomInfo error:${radarError?.name}")
                    }.join()
                }
                logger.debug("radarReqRetryCount:$radarReqRetryCount result:$result")
            } while (result == null && radarError == null && radarReqRetryCount.get() < 5)

            radarError?.message()?.also {
                logger.debug("radarStreamError:${SmApp.appContext.getString(it)}")
            }

            return@of radarError to result
        }
    }

    val state = AtomicReference<State>(State.Init)

    fun onResume() {
        state.set(State.Resume)
    }

    fun onStop() {
        // Stopping releases all SLDP connections, but the ijk player keeps running.
        state.set(State.Stop)
        sldpWSHelper?.releaseAll()
    }

    private var sldpWSHelper: SldpWSHelper? = null

    private var sldpVideoWidth = 0
    private var sldpVideoHeight = 0
    fun resetSldpRatioWithSize(width: Int, height: Int) {
        logger.debug("resetSldpRatio, $width x $height, current: $measuredWidth x $measuredHeight")
        sldpVideoWidth = width
        sldpVideoHeight = height
        // Only portrait sources (width below height) are refitted. Landscape sizes are stored but
        // leave the margins unchanged.
        if (width < height) {
            // Rounds the ratio to two decimals by adding 0.005 and truncating, so a 720x1280
            // source gives 0.5625 + 0.005 = 0.5675, which becomes 0.56. The view's measured ratio
            // is rounded the same way so that tiny pixel differences never trigger a relayout.
            val ratio = ((width.toFloat() / height.toFloat() + 0.005) * 100).toInt() / 100f
            val measureRatio = ((measuredWidth.toFloat() / measuredHeight.toFloat() + 0.005) * 100).toInt() / 100f
            logger.debug("resetSldpRatio, ratio: $ratio, measureRatio: $measureRatio")
            if (ratio != measureRatio) {
                val finalWidth = (ratio * measuredHeight).toInt()
                logger.debug("resetSldpRatio, ratio: $ratio, final Width = $finalWidth")
                // Negative margins of half the width difference on each side widen the view past
                // its parent to reach the source ratio. For example, a 0.56 ratio at a measured
                // height of 1000 gives 560. If the measured width is 500, that is 30 px per side.
                // The extra 1 px covers truncation. The cast requires the parent to be a
                // RelativeLayout.
                val marginPx = (finalWidth - measuredWidth) / 2
                (this.layoutParams as RelativeLayout.LayoutParams).apply {
                    marginStart = -marginPx - 1
                    marginEnd = -marginPx - 1
                }
            }
        }
    }
}
