/*
 * Hides the view group's loading view if present, without switching dispatchers, so its caller
 * must already be on the main thread.
 */
package net.ku.sm.util.sldp

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class SldpWSHelperIjkRenderCallbackOnSurfaceTextureFirstUpdatedClosure1x1x1(private val helper: SldpWSHelper) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    helper.viewGroup.loadingView?.visibility = View.GONE
  }
}
