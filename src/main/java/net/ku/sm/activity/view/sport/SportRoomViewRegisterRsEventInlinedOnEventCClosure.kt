package net.ku.sm.activity.view.sport

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class SportRoomViewRegisterRsEventInlinedOnEventCClosure(private val func: ((EventAction) -> Unit)? ) : (EventAction) -> Unit {
    override fun invoke(action: EventAction) {
        try {
            // Exceptions from the handler are logged here so that one bad event does not propagate
            // to the caller.
            func?.invoke(action)
        } catch (ex: Throwable) {
            Repo.RsPush.logger.error(ex.message.toString())
        }
    }
}
