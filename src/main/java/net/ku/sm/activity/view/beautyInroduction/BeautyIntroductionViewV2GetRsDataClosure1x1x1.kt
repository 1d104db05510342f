/*
 * Switches to the main dispatcher and asks the view to refresh its data. The reconnect and
 * scroll-to-top flags fixed at construction pass through unchanged to updateData.
 */
package net.ku.sm.activity.view.beautyInroduction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BeautyIntroductionViewV2GetRsDataClosure1x1x1(
    private val view: BeautyIntroductionViewV2,
    private val reconnect: Boolean,
    private val forceScrollToTop: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            view.updateData(reconnect, forceScrollToTop)
        }
    }
}
