/*
 * When invoked, it forwards the Ban event callback to the push repository's wsRepo.onEvent,
 * together with its programWs value, inside a suspending call.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.Ban

class LiveActivityRegisterRsEventInlinedOnEventClosure14(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback<*, Ban>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, eventRequest: Callback<*, Ban>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, eventRequest)
    }
}
