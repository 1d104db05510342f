/*
 * Wraps an optional event handler so that any exception it throws is logged through the push
 * repository's logger instead of propagating.
 */
package net.ku.sm.activity.view.showActivity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class ShowActivityViewRegisteredEventInlinedOnEventClosure(private val function: ((EventAction)->Unit)?): (EventAction)->Unit {

    override fun invoke(action: EventAction) {
        kotlin.runCatching {
            function?.invoke(action)
        }.onFailure {
            Repo.RsPush.logger.error(it.message.toString())
        }
    }
}
