package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.SmApp
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.LastUseDomain
import net.ku.sm.util.HlsTestResult
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.SldpHlsTestResult
import net.ku.sm.util.SpeedTestState
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// This file holds one part of the SportRoomView class: loading the room data,
// setting the jersey colours, running the stream speed tests and releasing the player.
open class SportRoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    val logger: Logger = LoggerFactory.getLogger("SportRoom")
    internal val ijkRenderCallback: IjkRenderCallback = IjkRenderCallback {
        logger.error("it:$it")
        val currentPosition = mxStreamLayout.ijkVideoView.currentPosition
        if (it != null) {
            // The map is created once under the "showTimeCastWarning" key and then keeps the
            // latest playback position for each it.second, replacing the earlier one.
            SmCache.putIfAbsent(HashMap::class.java, "showTimeCastWarning") { HashMap<String, Long>() }
                ?.put(it.second, currentPosition)
        }
    }
    private var firstRoomResp: FirstRoomResp? = null
    private var wsData: WsData.RoomDataItem? = null
    private var isSetPlayerMute: Boolean = false
    private var isHlsTest: Boolean = false
    private var sldpHlsTestResult: SldpHlsTestResult? = null
    private var hlsTestResult: HlsTestResult? = null
    private var oriOrientation: Int = 0
    fun getRsFirsDataResponse(isReconnect: Boolean, fromMaintain: Boolean = false) {
        wsData?.run {
            // Clear the cached room response for this schedule so later reads fetch fresh data.
            SmCache.put(FirstRoomResp::class.java, schId, null)
        }
        // The landscape layout is reset only on first entry, never on a reconnect or when
        // returning from maintenance.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isReconnect && !fromMaintain) {
            resetScreenMode(Configuration.ORIENTATION_LANDSCAPE, true)
        }
        setupJerseyColor(firstRoomResp?.data)
        showOrHideRadarChartTabByMatchId(firstRoomResp?.data)
        // A room without a live flag is treated as live
        if (firstRoomResp?.data?.isLive != null && firstRoomResp?.data?.isLive != 1) {
            showCloseView()
        } else {
            updateView(isReconnect, fromMaintain)
        }

        // The speed test starts the stream, so it runs only when the room may be watched.
        if (checkIsCanWatch()) {
            firstRoomResp?.let { speedTest(it) }
        }
    }

    private fun setupJerseyColor(data: WsData.RoomDataItem?) {
        SmApp.logger.info("JerseyA:${data?.jerseyA}, JerseyB:${data?.jerseyB} ")
        data?.let {
            it.jerseyA?.let { jerseyA ->
                jerseyColorsViewA.setColors(jerseyA)
                roomPlayerControl.jerseyColorsViewA.setColors(jerseyA)
            }
            it.jerseyB?.let { jerseyB ->
                jerseyColorsViewB.setColors(jerseyB)
                roomPlayerControl.jerseyColorsViewB.setColors(jerseyB)
            }
            // 直播間顯示配色
            if (oriOrientation == Configuration.ORIENTATION_PORTRAIT) {
                jerseyColorsViewA.visibility = VISIBLE
                jerseyColorsViewB.visibility = VISIBLE
            } else {
                roomPlayerControl.jerseyColorsViewA.visibility = VISIBLE
                roomPlayerControl.jerseyColorsViewB.visibility = VISIBLE
            }
        }
    }

    override fun getTalkData(scrollToBottom: Boolean) {
        firstRoomResp?.let {
            // Only an explicit isLive of 0 skips loading chat; a null isLive still loads it.
            if (it.isLive == 0) return
        }
        firstRoomResp?.data?.let {
            giftMSgHelper.bindRoom(it.mode, it.schId)
            roomChatView.getTalkData(it, scrollToBottom, this)
        }
    }

    fun retrySpeedTest() {
        logger.debug("speedTestState is finish:${mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish}")
        // A retry is only started after the previous HLS test has finished, so two tests never run
        // at once.
        if (mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish) {
            mxStreamLayout.stateOfPromiseD {
                withContext(Dispatchers.Main, SportRoomViewRetrySpeedTestClosure1x1(this@SportRoomView))
            }.onFailure {
                logger.error("error", it)
            }
        }
    }

    /**
     * Stop the scheduler and detach the render callback before stopping playback, so the callback
     * no longer reads the player position while it is torn down.
     */
    fun releaseIjk(){
        ijkRenderCallback.shutdownSchedule()
        mxStreamLayout.ijkVideoView.removeRenderCallback(ijkRenderCallback)
        mxStreamLayout.ijkVideoView.stopPlayback()
    }

    fun speedTest(data: FirstRoomResp, prefer: Int? = null) {
        data.data?.chVal?.run {
            groupPlayerLoading.visibility = VISIBLE
            logger.debug("streamType:${MxStreamLayout.streamType(this)}")
            // A null vs or a vs of 1 takes the HLS test path; any other value tests the ws/sldp
            // domains.
            if (data.data?.vs != null && data.data?.vs != 1) {
                //ws
                val domain = data.domain ?: return
                val lowDomain = domain.firstOrNull { it.id == prefer }
                val lastUseDomain = lowDomain?.let {
                    LastUseDomain().apply {
                        // A cdn name containing "_sldp" fills the sldp slot, any other fills the
                        // ws slot, so only one preferred domain is passed.
                        if (it.cdn.contains("_sldp"))
                            lastSldpDomain.set(it)
                        else
                            lastWsDomain.set(it)
                    }
                }
                // chVal is already non-null inside run, so the empty fallback only covers a
                // re-read that returns null.
                val schId = data.data?.chVal ?: ""
                mxStreamLayout.speedTest(schId,domain,lastUseDomain,groupPlayerLoading,{

                    logger.error("it:$it")
                    sldpHlsTestResult = it
                    roomPlayerControl.setChannelTitle(it.result.sort)
                    // A forced mute wins; otherwise the sound follows the volume toggle of the
                    // player control.
                    if (isSetPlayerMute) {
                        mxStreamLayout.mute()
                    } else {
                        if (roomPlayerControl.tbVolume.isChecked) {
                            mxStreamLayout.unmute()
                        } else {
                            mxStreamLayout.mute()
                        }
                    }
                })
            } else {
                isHlsTest = true
                mxStreamLayout.hlsSpeedTest(data, prefer, this@SportRoomView::showError, groupPlayerLoading) {
                    hlsTestResult = it
                    it.result?.let { result ->
                        mxStreamLayout.stateOfPromiseD(SportRoomViewSpeedTestClosure2x1x1(this@SportRoomView, result))
                    } ?: retrySpeedTest()
                }
            }
        }
    }
}
