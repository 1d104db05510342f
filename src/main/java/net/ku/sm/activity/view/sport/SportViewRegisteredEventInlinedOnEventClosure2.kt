/*
 * Suspend block that registers the given AddHall callback for events on the push repository's
 * program WebSocket.
 */
package net.ku.sm.activity.view.sport

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall

class SportViewRegisteredEventInlinedOnEventClosure2(
    private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, AddHall>) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddHall>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
