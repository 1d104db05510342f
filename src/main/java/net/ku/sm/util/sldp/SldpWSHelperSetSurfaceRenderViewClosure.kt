/*
 * Connects IRenderView render callbacks to an SldpPlayer. On creation, the opened surface is
 * handed to the callback through surfaceView.stateOfPromiseD, and any failure is logged via the
 * helper's logger. On destruction, the player is released.
 */
package net.ku.sm.util.sldp

import android.view.Surface

import com.dorsara.libsldp.SldpPlayer

import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.util.ijkplayer.media.IRenderView
import net.ku.sm.util.ijkplayer.media.SurfaceRenderView

class SldpWSHelperSetSurfaceRenderViewClosure internal constructor(
    private val surfaceView: SurfaceRenderView,
    private val onSurfaceCreated: (Surface) -> Unit,
    private val helper: SldpWSHelper,
    private val player: SldpPlayer,
) : IRenderView.IRenderCallback {

    override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
        // Nothing runs or gets logged when openSurface returns null.
        holder.openSurface()?.let {
            surfaceView.stateOfPromiseD { onSurfaceCreated(it) }
                .onFailure { thr -> helper.logger.error(helper.logWrap("error"), thr) }
        }

    }

    override fun onSurfaceChanged(
        holder: IRenderView.ISurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    /**
     * The player is released whenever the render surface goes away, so a later surface needs a
     * player that has not been released.
     */
    override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
        player.release()
    }

}
