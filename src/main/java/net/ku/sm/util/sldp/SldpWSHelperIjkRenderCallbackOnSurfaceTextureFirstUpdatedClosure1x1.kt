/*
 * Wraps the handling of the surface texture's first update as a suspend lambda.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** onSurfaceTextureFirstUpdated：切回主執行緒處理。 */
internal class SldpWSHelperIjkRenderCallbackOnSurfaceTextureFirstUpdatedClosure1x1(
    private val helper: SldpWSHelper,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the nested closure has run on the main dispatcher.
        withContext(Dispatchers.Main, SldpWSHelperIjkRenderCallbackOnSurfaceTextureFirstUpdatedClosure1x1x1(helper))
    }
}
