/*
 * When invoked, it passes the CheckSN event callback and wsRepo.programWs to wsRepo.onEvent of the
 * given push repository, as a suspending call.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.CheckSN

class LiveActivityRegisterRsEventInlinedOnEventClosure16(private val push: Repo.RsPush) :  suspend (CoroutineScope, Callback<*, CheckSN>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, eventRequest: Callback<*, CheckSN>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, eventRequest)
    }
}
