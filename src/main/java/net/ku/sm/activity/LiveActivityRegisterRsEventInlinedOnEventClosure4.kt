/*
 * Acts as a suspending function value that hands a CheckLS callback to the program socket of the
 * supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.CheckLS

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure4(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, CheckLS>) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, CheckLS>) {
        // The socket and onEvent both come from the one rsPush.wsRepo, so the callback always
        // targets that repository's socket.
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
