/*
 * A suspend lambda that registers the given callback for events on the push repo's chat websocket
 * through onEvent.
 */
package net.ku.sm.activity.view.sport

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.ClearT

class SportRoomViewRegisterRsEventInlinedOnEventCClosure2(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback<*, ClearT>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, ClearT>) {
        push.wsRepo.onEvent(push.wsRepo.chatWs, callback)
    }
}
