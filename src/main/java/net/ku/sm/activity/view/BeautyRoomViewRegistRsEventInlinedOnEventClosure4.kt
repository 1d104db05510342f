/*
 * Registers the given UpdatePPB callback on the program websocket of the passed RsPush repository;
 * the coroutine scope argument is not used.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdatePPB

class BeautyRoomViewRegistRsEventInlinedOnEventClosure4(val rsPush: Repo.RsPush) : suspend (CoroutineScope, Callback<*, UpdatePPB>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, UpdatePPB>) {
        rsPush.wsRepo.onEvent(rsPush.wsRepo.programWs,callback)
    }
}
