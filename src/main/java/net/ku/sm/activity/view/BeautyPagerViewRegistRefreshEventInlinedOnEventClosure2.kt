/*
 * Suspend callback that registers the given RefreshLive callback for events arriving on the
 * program websocket of the push repository.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.RefreshLive

class BeautyPagerViewRegistRefreshEventInlinedOnEventClosure2(
    private val push: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, RefreshLive>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, RefreshLive>) {
        // The coroutine scope is unused; registration goes entirely through push.wsRepo.
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
