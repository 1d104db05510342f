/*
 * Acts as a suspending function value that hands a PWsNoCon2Establish callback to the program
 * socket of the supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.PWsNoCon2Establish

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure20(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, PWsNoCon2Establish>) -> Unit {
    /**
     * The star projection accepts callbacks with any first type argument; the scope is ignored.
     */
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, PWsNoCon2Establish>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
