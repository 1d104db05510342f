/*
 * Suspend callback that registers the given AddHot callback through wsRepo.onEvent on
 * wsRepo.programWs of the push repository it holds.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHot

class BeautyRoomViewV2RegisterRsEventInlinedOnEventClosure4(
    private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, AddHot>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddHot>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
