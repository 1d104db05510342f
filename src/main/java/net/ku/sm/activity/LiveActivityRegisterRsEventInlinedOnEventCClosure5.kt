/*
 * Wraps an optional handler so that any Throwable it throws is caught and logged through RsPush's
 * logger.
 */
package net.ku.sm.activity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class LiveActivityRegisterRsEventInlinedOnEventCClosure5<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            function?.invoke(action)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
