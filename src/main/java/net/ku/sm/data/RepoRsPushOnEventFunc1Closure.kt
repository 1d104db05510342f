package net.ku.sm.data

import net.ku.sm.service.push.EventAction

internal class RepoRsPushOnEventFunc1Closure(private val function: ((EventAction) -> Unit)?) : (EventAction) -> Unit {
    override fun invoke(action: EventAction) {
        try {
            // Errors from the handler are logged, not rethrown, so one bad listener cannot break
            // event dispatch.
            function?.invoke(action)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
