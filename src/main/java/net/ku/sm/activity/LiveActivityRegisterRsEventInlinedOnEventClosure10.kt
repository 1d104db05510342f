/*
 * When invoked, it passes the Maintain event callback to wsRepo.onEvent together with the push
 * repository's programWs value, suspending as that call does.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.Maintain

class LiveActivityRegisterRsEventInlinedOnEventClosure10(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback<*, Maintain>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, eventRequest: Callback<*, Maintain>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, eventRequest)
    }
}
