/*
 * Links an sldp player to a GL render view by acting as the player's texture render callback. When
 * the surface is created, it is handed to the supplied onSurfaceCreated callback inside the view's
 * stateOfPromiseD block. When the surface is destroyed, the player is released. A low-FPS report,
 * after the speed test has finished, releases the player and moves to the next source on the main
 * thread.
 */
package net.ku.sm.util.sldp

import android.view.Surface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.ijkplayer.media.GLSurfaceRenderView
import net.ku.sm.util.ijkplayer.media.IRenderView

/** sldp 播放器的 render callback，建立時即掛到 [player] 上。 */
class SldpWSHelperSetGLSurfaceRenderViewClosure(
    private val player: CustomSldpPlayer,
    private val surfaceView: GLSurfaceRenderView,
    private val onSurfaceCreated: ((Surface) -> Unit),
    private val helper: SldpWSHelper,
    private val domain: WsData.Domain,
) : IRenderView.TextureRenderCallback("sldp") {

    /**
     * Registering in init means that constructing this object is enough to attach it to the
     * player.
     */
    init {
        player.renderCallback = this
    }

    override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
        val surface = holder.openSurface()
        // When openSurface yields null, onSurfaceCreated is never called.
        if (surface != null) {
            surfaceView.stateOfPromiseD { onSurfaceCreated.invoke(surface) }
                .onFailure { helper.logger.error(helper.logWrap("error"), it) }
        }
    }

    override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
        // The base handling runs first, then the player is released.
        super.onSurfaceDestroyed(holder)
        player.release()
    }

    override fun onFPSLow() {
        helper.logger.debug(
            helper.logWrap(
                "url:${domain.url} speedTestState is finish:${
                    helper.speedTestState.get() is SldpWSHelper.SpeedTestState.Finish
                }",
            ),
        )
        // While the speed test is still running, low FPS is only logged and never triggers a
        // source switch.
        if (helper.speedTestState.get() !is SldpWSHelper.SpeedTestState.Finish) return
        // 測速完成後 FPS 過低：釋放目前播放器，回主執行緒切換下一個來源
        surfaceView.stateOfPromiseD {
            player.release()
            withContext(Dispatchers.Main) { helper.playNext() }
        }
            .onFailure { helper.logger.error(helper.logWrap("error"), it) }
    }

    /**
     * Format and size changes are ignored.
     */
    override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, width: Int, height: Int) {
    }
}
