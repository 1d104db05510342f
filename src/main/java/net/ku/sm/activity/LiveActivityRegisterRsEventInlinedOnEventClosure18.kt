/*
 * Acts as a suspending function value that hands a PWsNoCon callback to the program socket of the
 * supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.PWsNoCon

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure18(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, PWsNoCon>) -> Unit {
    /**
     * The scope argument is never used; only the callback is passed on.
     */
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, PWsNoCon>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
