/*
 * Wraps an optional event handler: a null handler does nothing, and any throwable it raises is
 * logged through RsPush.logger and not rethrown.
 */
package net.ku.sm.activity.view

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyRoomViewRegistRsEventInlinedOnEventClosure7(val function: ((EventAction) -> Unit)?) : (EventAction) -> Unit {
    override fun invoke(it: EventAction) {
        try {
            function?.invoke(it)
        }catch (e:Throwable){
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
