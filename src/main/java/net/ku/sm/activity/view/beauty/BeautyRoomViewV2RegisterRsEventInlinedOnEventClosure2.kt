/*
 * Suspend callback that registers the given AddLive callback through wsRepo.onEvent on
 * wsRepo.programWs of the push repository it holds.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddLive

class BeautyRoomViewV2RegisterRsEventInlinedOnEventClosure2(
    private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, AddLive>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddLive>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
