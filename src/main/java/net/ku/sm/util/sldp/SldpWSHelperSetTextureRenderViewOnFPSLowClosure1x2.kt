/*
 * Coroutine step that releases the player in the calling context, then switches to the main
 * dispatcher to call helper.playNext().
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x2(
    private val player: CustomSldpPlayer,
    private val helper: SldpWSHelper
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        player.release()
        withContext(Dispatchers.Main) {
            helper.playNext()
        }
    }
}
