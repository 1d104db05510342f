/*
 * then() step that attaches the given CWsNoCon2Establish callback to the chat websocket of the
 * supplied RsPush's wsRepo, so chat re-establishment reaches it; the scope argument is not used.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.CWsNoCon2Establish

class LiveActivityRegisterRsEventInlinedOnEventCClosure6(rsPush: Repo.RsPush) : suspend (CoroutineScope, Callback<*, CWsNoCon2Establish>) -> Unit {
    private val rsPush = rsPush
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, CWsNoCon2Establish>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.chatWs, callback)
    }
}
