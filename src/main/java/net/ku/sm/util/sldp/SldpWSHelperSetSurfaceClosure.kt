/*
 * Connects SurfaceHolder lifecycle events to an SldpPlayer: a newly created surface goes to the
 * supplied callback, destruction releases the player, and size changes are ignored.
 */
package net.ku.sm.util.sldp

import android.view.Surface
import android.view.SurfaceHolder

import com.dorsara.libsldp.SldpPlayer

class SldpWSHelperSetSurfaceClosure internal constructor(
    private val player: SldpPlayer,
    private val onSurfaceCreated: (Surface) -> Unit
) : SurfaceHolder.Callback {

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player.release()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The callback is skipped when the holder reports no surface.
        holder.surface?.let { onSurfaceCreated(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
}
