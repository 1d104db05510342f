/*
 * Bridges a TextureRenderView's surface lifecycle to the SLDP player it registers with. Each
 * opened surface goes to surfaceCreatedAction, destroying the surface releases the player, and the
 * first texture update hides the loading view. Low-FPS reports act only once the helper's speed
 * test has finished.
 */
package net.ku.sm.util.sldp

import android.view.Surface
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.ijkplayer.media.IRenderView
import net.ku.sm.util.ijkplayer.media.TextureRenderView

/**
 * SLDP 播放影像相關設定
 */
class SldpWSHelperSetTextureRenderViewClosure internal constructor(
    private val player: CustomSldpPlayer,
    private val surfaceView: TextureRenderView,
    private val surfaceCreatedAction: (Surface) -> Unit,
    private val helper: SldpWSHelper,
    private val domain: WsData.Domain,
) : IRenderView.TextureRenderCallback("sldp") {

    /**
     * Registering in init means the player can call back as soon as this object exists.
     */
    init {
        player.renderCallback = this
    }


    override fun onSurfaceCreated(
        holder: IRenderView.ISurfaceHolder,
        width: Int,
        height: Int,
    ) {
        // A null surface skips the action, and errors thrown by the action are logged instead of
        // propagated.
        holder.openSurface()?.also { surface ->
            surfaceView.stateOfPromiseD {
                surfaceCreatedAction.invoke(surface)
            }.onFailure { throwable ->
                helper.logger.error(helper.logWrap("error"), throwable)
            }
        }
    }

    override fun onSurfaceChanged(
        holder: IRenderView.ISurfaceHolder,
        format: Int,
        width: Int,
        height: Int,
    ) {

    }

    override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
        super.onSurfaceDestroyed(holder)
        player.release()
    }

    override fun onFPSLow() {
        helper.logger.debug(helper.logWrap("url:${domain.url} speedTestState is finish:${helper.speedTestState.get() is SldpWSHelper.SpeedTestState.Finish}"))
        // Before Finish, a low-FPS report is only logged; the state is read twice, so it may
        // change between the log and the check.
        if (helper.speedTestState.get() is SldpWSHelper.SpeedTestState.Finish) {
            helper.viewGroup.stateOfPromiseD(SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x1(helper))
            surfaceView.stateOfPromiseD(SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x2(player, helper))
                .onFailure(SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x3(helper))
        }
    }

    override fun onSurfaceTextureFirstUpdated() {
        helper.viewGroup.stateOfPromiseD {
            // Visibility is changed on the main thread, whatever dispatcher runs the outer block.
            withContext(Dispatchers.Main) {
                helper.viewGroup.loadingView?.visibility = View.GONE
            }
        }
    }

}
