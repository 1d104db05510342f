/*
 * then() step that attaches the given CWsNoCon callback to the chat websocket of the supplied
 * RsPush's wsRepo, so chat disconnects reach it; the scope argument is not used.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.CWsNoCon

class LiveActivityRegisterRsEventInlinedOnEventCClosure4(rsPush: Repo.RsPush) : suspend (CoroutineScope, Callback<*, CWsNoCon>) -> Unit {
    private val rsPush = rsPush
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, CWsNoCon>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.chatWs, callback)
    }
}
