/*
 * Suspending block that shows the view group's loading view, if one is present, after switching to
 * Dispatchers.Main because Android views may only be changed on the main thread.
 */
package net.ku.sm.util.sldp

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x3(private val helper: SldpWSHelper) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withContext(Dispatchers.Main) {
      helper.viewGroup.loadingView?.visibility = View.VISIBLE
    }
  }
}
