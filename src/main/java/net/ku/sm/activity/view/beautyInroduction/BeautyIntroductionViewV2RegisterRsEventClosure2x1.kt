/*
 * Applies a received UpdateInfoResp to the view's adapter on the main dispatcher. It sets the
 * adapter's live indicator from the liveData.isLive value carried in that response.
 */
package net.ku.sm.activity.view.beautyInroduction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ku.sm.service.resp.UpdateInfoResp

internal class BeautyIntroductionViewV2RegisterRsEventClosure2x1(
    private val view: BeautyIntroductionViewV2,
    private val resp: UpdateInfoResp,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            view.beautyIntroAdapter.updateLiveStatus(resp.liveData.isLive)
        }
    }
}
