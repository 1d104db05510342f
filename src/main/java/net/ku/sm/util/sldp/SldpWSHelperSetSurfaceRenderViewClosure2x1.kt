/*
 * Coroutine step that adds surfaceView to the helper's viewGroup, passing 1 and 1 as the size
 * arguments.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.util.ijkplayer.media.SurfaceRenderView

internal class SldpWSHelperSetSurfaceRenderViewClosure2x1(
    private val helper: SldpWSHelper,
    private val surfaceView: SurfaceRenderView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        helper.viewGroup.addView(surfaceView, 1, 1)
    }
}
