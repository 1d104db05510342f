/*
 * Applies a received AddLiveResp to the view's adapter on the main dispatcher. It sets the
 * adapter's subscribed state from the member's isLike flag in that response.
 */
package net.ku.sm.activity.view.beautyInroduction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ku.sm.service.resp.AddLiveResp

internal class BeautyIntroductionViewV2RegisterRsEventClosure1x1(
    private val view: BeautyIntroductionViewV2,
    private val resp: AddLiveResp,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            view.beautyIntroAdapter.updateSubscribe(resp.mem.isLike)
        }
    }
}
