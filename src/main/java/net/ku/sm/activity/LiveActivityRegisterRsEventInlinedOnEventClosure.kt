package net.ku.sm.activity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

/**
 * Runs the optional handler, logging rather than rethrowing its errors so the push dispatcher
 * keeps running.
 */
class LiveActivityRegisterRsEventInlinedOnEventClosure(private val function: ((EventAction) -> Unit)?): (EventAction) -> Unit {
    override fun invoke(action: EventAction) {
        try {
            function?.invoke(action)
        }catch (e: Throwable){
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
