/*
 * Suspend lambda that attaches the render surface view to the helper's viewGroup.
 */
package net.ku.sm.util.sldp

import android.view.ViewGroup

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.util.ijkplayer.media.GLSurfaceRenderView

/** 將 1x1 的 surfaceView 加到 viewGroup 最底層。 */
internal class SldpWSHelperSetGLSurfaceRenderViewClosure2x1(
    private val helper: SldpWSHelper,
    private val surfaceView: GLSurfaceRenderView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Index 0 places the view behind the existing children, sized 1 by 1 pixel.
        helper.viewGroup.addView(surfaceView, 0, ViewGroup.LayoutParams(1, 1))
    }
}
