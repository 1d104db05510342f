/*
 * Wraps an optional callback so that errors it throws are logged to the push logger rather than
 * propagated; a null callback does nothing.
 */
package net.ku.sm.activity.view.show

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class ShowViewRegisteredEventInlinedOnEventClosure<K>(private val callback: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        runCatching {
            callback?.invoke(action)
        }.onFailure {
            Repo.RsPush.logger.error(it.message.toString())
        }
    }
}
