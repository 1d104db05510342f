/*
 * Acts as a suspending function value that hands an AddLive callback to the program socket of the
 * supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddLive

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure6(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, AddLive>) -> Unit {
    /**
     * The star projection accepts callbacks with any first type argument; the scope is ignored.
     */
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, AddLive>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
