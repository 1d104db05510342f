/*
 * then() step that attaches the given Ban callback to the chat websocket of the supplied RsPush's
 * wsRepo; the scope argument is not used.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.Ban

class LiveActivityRegisterRsEventInlinedOnEventCClosure2(rsPush: Repo.RsPush) : suspend (CoroutineScope, Callback<*, Ban>) -> Unit {
    private val rsPush = rsPush
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, Ban>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.chatWs, callback)
    }
}
