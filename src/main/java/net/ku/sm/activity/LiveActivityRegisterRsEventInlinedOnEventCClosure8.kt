/*
 * then() step that attaches the given UnKnow callback to the chat websocket of the supplied
 * RsPush's wsRepo; the scope argument is not used.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UnKnow

class LiveActivityRegisterRsEventInlinedOnEventCClosure8(rsPush: Repo.RsPush) : suspend (CoroutineScope, Callback<*, UnKnow>) -> Unit {
    private val rsPush = rsPush
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, UnKnow>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.chatWs, callback)
    }
}
