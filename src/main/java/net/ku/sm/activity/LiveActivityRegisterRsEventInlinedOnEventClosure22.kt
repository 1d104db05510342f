/*
 * Acts as a suspending function value that hands an UpdateDI callback to the program socket of the
 * supplied rsPush.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateDI

// Registers the callback on the program websocket.
class LiveActivityRegisterRsEventInlinedOnEventClosure22(
    private val rsPush: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, UpdateDI>) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope, callback: Callback<*, UpdateDI>) {
        // No scope, dispatcher or error handling is added here; any failure from onEvent reaches
        // the caller.
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs, callback)
    }
}
