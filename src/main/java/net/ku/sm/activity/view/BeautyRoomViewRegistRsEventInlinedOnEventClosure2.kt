/*
 * Suspends to register the given callback for events on the push repo's program websocket. The
 * call passes only programWs and the callback, not the scope.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddLive

class BeautyRoomViewRegistRsEventInlinedOnEventClosure2(private val push: Repo.RsPush) :
    suspend (CoroutineScope, Callback<*, AddLive>) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddLive>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
