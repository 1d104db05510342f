package net.ku.sm.activity.view.sport

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class SportViewRegisteredEventInlinedOnEventClosure(
    private val function: ((EventAction) -> Unit)?
) : (EventAction) -> Unit {

    /**
     * Exceptions from the wrapped handler are logged and swallowed; a null handler does nothing.
     */
    override fun invoke(event: EventAction) {
        try {
            if (function?.invoke(event) != null) {
                return
            }
        } catch (thr: Throwable) {
            Repo.RsPush.logger.error(thr.message.toString())
        }
    }
}
