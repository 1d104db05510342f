/*
 * Suspend function that subscribes the given callback to RefreshLive events on wsRepo.programWs
 * through onEvent; the scope argument is ignored.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.RefreshLive

class BeautyPagerViewV2RegisterEventInlinedOnEventClosure4(
    private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, RefreshLive>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, RefreshLive>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
