/*
 * Suspending block that switches to Dispatchers.Main, releases the helper's Ijk player, then calls
 * playNext.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x1(private val helper: SldpWSHelper) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withContext(Dispatchers.Main) {
      helper.releaseIjk()
      helper.playNext()
    }
  }
}
