/*
 * Coroutine step that makes the helper's loading view visible, switching to the main dispatcher so
 * the view change happens on the UI thread.
 */
package net.ku.sm.util.sldp

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SldpWSHelperSetTextureRenderViewOnFPSLowClosure1x1(private val helper: SldpWSHelper) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            // Does nothing when loadingView is null.
            helper.viewGroup.loadingView?.visibility = View.VISIBLE
        }
    }
}
