/*
 * Wraps an optional event handler: a null handler does nothing. Any throwable the handler raises
 * is logged to the push logger and does not propagate.
 */
package net.ku.sm.activity.view.sport

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class SportViewRegisteredEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {

    override fun invoke(event: K) {
        try {
            if (function?.invoke(event) != null) {
                return
            }
        } catch (thr: Throwable) {
            Repo.RsPush.logger.error(thr.message.toString())
        }
    }
}
