/*
 * Wraps an optional one-argument handler; invoking runs it if non-null, logging any thrown
 * Throwable's message instead of rethrowing.
 */
package net.ku.sm.data

import net.ku.sm.service.push.EventAction

class RepoRsPushOnEventFunc1Closure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            function?.invoke(action)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
