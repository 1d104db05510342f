/*
 * Suspend closure that, when invoked, adds the texture render view to the helper's view group and
 * ignores the scope.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.util.ijkplayer.media.TextureRenderView

internal class SldpWSHelperSetTextureRenderViewClosure2x1(
    private val helper: SldpWSHelper,
    private val surfaceView: TextureRenderView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        helper.viewGroup.addView(surfaceView, 1,1)
    }
}
