/*
 * Suspend callback that registers the given AddHall callback for events on the program websocket
 * of the push repository's wsRepo; the scope argument goes unused.
 */
package net.ku.sm.activity.view.show

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall

class ShowViewRegisteredEventInlinedOnEventClosure2(
    private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, AddHall>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddHall>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
