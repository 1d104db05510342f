/*
 * Acts as a suspending function value that hands an UnKnow callback to the program socket of the
 * supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UnKnow

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure24(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, UnKnow>) -> Unit {
    /**
     * The scope argument is never used; only the callback is passed on.
     */
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, UnKnow>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
