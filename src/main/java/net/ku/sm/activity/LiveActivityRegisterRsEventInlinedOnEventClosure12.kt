/*
 * When invoked, it hands the MaintainOver event callback to wsRepo.onEvent along with
 * wsRepo.programWs; it is a suspending function, so it needs a coroutine.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.MaintainOver

class LiveActivityRegisterRsEventInlinedOnEventClosure12(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback<*, MaintainOver>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, eventRequest: Callback<*, MaintainOver>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, eventRequest)
    }
}
