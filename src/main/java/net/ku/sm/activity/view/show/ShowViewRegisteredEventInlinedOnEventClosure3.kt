/*
 * Runs an optional callback with each value, logging anything it throws to the push logger instead
 * of rethrowing; a null callback is skipped.
 */
package net.ku.sm.activity.view.show

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class ShowViewRegisteredEventInlinedOnEventClosure3<K>(private val callback: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        runCatching {
            callback?.invoke(action)
        }.onFailure {
            Repo.RsPush.logger.error(it.message.toString())
        }
    }
}
