/*
 * Registers the callback on the program websocket's event stream. The coroutine scope argument is
 * not used.
 */
package net.ku.sm.activity.view.rhall

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateRhall

class RHallViewRegisterRsEventInlinedOnEventClosure2(private val push: Repo.RsPush) {
    suspend operator fun invoke(scope:  CoroutineScope, callback: Callback<*, UpdateRhall>) {
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
