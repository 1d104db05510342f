/*
 * Collects candidate stream URIs for an HLS speed test, runs the test, and plays the winning line.
 * Depending on streamType, invoke parses a quick-play URI from the pair, adds the room's default
 * domains to tUrls, or reports a radar error and stops. Each domain becomes a URI built from its
 * security code, skipping the host already playing. The test runs on the preferred entry alone or
 * on all entries. Its result starts playback unless the layout has stopped, records a Finish
 * state, and goes to func with the candidate list.
 */
package net.ku.sm.util

import android.net.Uri
import android.view.View

import kotlin.Pair
import kotlin.reflect.KFunction1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.streamerSecurityCode
import net.ku.sm.tsUrl
import net.ku.sm.api.RadarStreamError
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import tv.danmaku.ijk.media.player.IMediaPlayer

/*
* HLS測速：整理待測線路並執行測速
* */
internal class MxStreamLayoutHlsSpeedTestClosure2(
    private val streamType: StreamType,
    private val finishState: SpeedTestState.Finish,
    private val layout: MxStreamLayout,
    private val tUrls: MutableList<WsData.Domain>,
    private val firstRoomResp: FirstRoomResp,
    private val chVal: String,
    private val onRadarError: KFunction1<Int, Unit>?,
    private val nowPlayUri: Uri?,
    private val prefer: Int?,
    private val func: (HlsTestResult) -> Unit,
    private val loadingView: View
) : suspend (CoroutineScope, Pair<RadarStreamError?, String?>?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, pair: Pair<RadarStreamError?, String?>?) {
        var quickPlay: Uri? = null
        when (streamType) {
            StreamType.SMARTRADAR -> {
                // On the first finish with a quick-play string, only that URI is added. Otherwise
                // the room's default domains are added to tUrls as well.
                if (finishState.isFirst && pair?.second != null) {
                    quickPlay = try {
                        Uri.parse(pair!!.second!!)
                    } catch (e: Throwable) {
                        layout.logger.warn(e.message.toString(), e)
                        null
                    }
                } else {
                    tUrls.addAll(firstRoomResp.domain ?: emptyList())
                    quickPlay = try {
                        // A null pair or string throws here and is caught, which leaves quickPlay
                        // null.
                        Uri.parse(pair!!.second!!)
                    } catch (e: Throwable) {
                        layout.logger.warn(e.message.toString(), e)
                        null
                    }
                }
            }

            StreamType.RADAR -> {
                val first = pair?.first
                if (first != null) {
                    // A radar error goes to onRadarError on the main thread, and no speed test
                    // runs.
                    layout.stateOfPromiseD(
                        scope,
                        Dispatchers.Main,
                        MxStreamLayoutHlsSpeedTestClosure2x1x1(onRadarError, first)
                    )
                    return
                }

                quickPlay = try {
                    Uri.parse(pair!!.second!!)
                } catch (e: Throwable) {
                    layout.logger.warn(e.message.toString(), e)
                    null
                }
            }

            else -> {
                // 滾輪線路原本設定的線路
                tUrls.addAll(firstRoomResp.domain ?: emptyList())
            }
        }

        // A domain whose cdn key has no entry in cdnMap throws at the !! below, and is logged and
        // skipped.
        val cdnMap = streamerSecurityCode(chVal, tUrls)
        val orgUrls = arrayListOf<Pair<Int, Uri>>()
        // The quick-play URI sorts after every default domain: a max sort of 3 gives 4, and no
        // domains gives 1.
        val nextSort = (firstRoomResp.domain
            ?.maxByOrNull { it.sort }?.sort
            ?: 0) + 1

        tUrls.forEach {
            try {
                val host: String = tsUrl(it.url, chVal, cdnMap[it.cdn]!!)

                val uri = Uri.parse(host)
                // The current playback host is dropped so the test picks another line. With
                // nowPlayUri null, only URIs whose authority is also null are dropped.
                if (uri.authority != nowPlayUri?.authority) {
                    orgUrls.add(Pair(it.sort, uri))
                }
            } catch (e: Throwable) {
                layout.logger.warn("${it.url} parse uri error:${e.message}", e)
            }
        }

        if (quickPlay != null) {
            // The quick-play URI is added even if it shares the playing host.
            orgUrls.add(Pair(nextSort, quickPlay))
        }

        layout.logger.warn("next orgUrls:$orgUrls")

        // A null prefer never matches an Int sort, so the whole list is tested.
        val preferUrl = orgUrls.find { it.first == prefer }

        layout.hlsTest.speedTest(
            preferUrl?.let { listOf(it) } ?: orgUrls
        ).then {
            // 測速結果回調
            val second = it?.second
            // With no winning URI, playback is skipped, but the Finish state and func still run.
            if (second != null) {
                // 播放測速選出的線路
                layout.stateOfPromiseD(this, Dispatchers.Main) {
                    // Checked on the main thread so that a layout stopped during the test is not
                    // restarted.
                    if (layout.state.get() >= MxStreamLayout.State.Stop) {
                        layout.logger.error("isOnStop")
                        return@stateOfPromiseD
                    }

                    layout.ijkVideoView.setVideoURI(second)
                    // Hides loadingView on the first rendered frame, and reports every info event
                    // as handled.
                    layout.ijkVideoView.setOnInfoListener { _, what, _ ->
                        // 開始渲染畫面
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            loadingView.visibility = View.GONE
                        }

                        true
                    }

                    // Audio follows the shared mute flag.
                    if (SmCache.volumeIsMute.get()) {
                        layout.mute()
                    } else {
                        layout.unmute()
                    }
                }
            }

            //测速结束
            layout.mSpeedTestState.set(
                SpeedTestState.Finish(
                    it?.second,
                    false
                )
            )

            // Exceptions from func are logged and do not leave the then block.
            try {
                func(HlsTestResult(it, orgUrls))
            } catch (e: Throwable) {
                layout.logger.error(e.message.toString())
            }
        }.await()
    }
}
