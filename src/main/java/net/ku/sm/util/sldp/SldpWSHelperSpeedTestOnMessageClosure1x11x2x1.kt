/*
 * Switches playback to the WebSocket domain at index once a speed test picks it. It marks the test
 * finished, points the video view at that URL and data source, and wires up loading-view hiding,
 * mute state and the render callback before notifying mFunc. Any throwable is logged as a warning
 * and not rethrown.
 */
package net.ku.sm.util.sldp

import android.view.View
import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.ijkplayer.media.GLSurfaceRenderView
import net.ku.sm.util.ijkplayer.media.WebSocketDataSource
import tv.danmaku.ijk.media.player.IMediaPlayer

internal class SldpWSHelperSpeedTestOnMessageClosure1x11x2x1(
    private val helper: SldpWSHelper,
    private val wsUrls: Array<WsData.Domain>,
    private val index: Int,
    private val wsDataSources : Array<WebSocketDataSource?>,
    private val chVal: String
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return try {
            // The state is set first, so Finish checks elsewhere see it even if a later step
            // throws.
            helper.speedTestState.set(SldpWSHelper.SpeedTestState.Finish(wsUrls[index],SldpWSHelper.Status.UseWs))
            // A null data source at this index throws here and lands in the catch.
            helper.viewGroup.ijkVideoView.setVideoPath(wsUrls[index].url, wsDataSources[index]!!)
            helper.viewGroup.ijkVideoView.setOnInfoListener { mp, what, extra ->
                if (helper.viewGroup.loadingView?.tag == chVal && what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    helper.viewGroup.loadingView?.visibility = View.GONE
                }
                true
            }

            if (SmCache.volumeIsMute.get()) helper.viewGroup.ijkVideoView.mute() else helper.viewGroup.ijkVideoView.unmute()
            // Only a GLSurfaceRenderView gets the domain's cdn as its tag.
            helper.viewGroup.ijkVideoView.renderView?.also { renderView ->
                (renderView as? GLSurfaceRenderView)?.also {
                    it.tag = wsUrls[index].cdn
                }
            }
            helper.viewGroup.ijkVideoView.addRenderCallback(helper.ijkRenderCallback)
            helper.ijkRenderCallback.startSchedule()
            helper.mFunc?.invoke(wsUrls[index])
        } catch (e: Throwable) {
            helper.logger.warn(helper.logWrap(e.message.toString()), e)
        }
    }
}
