/*
 * Wraps an optional push handler so that a Throwable it throws is logged instead of propagated.
 */
package net.ku.sm.activity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class LiveActivityRegisterRsEventInlinedOnEventCClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            function?.invoke(action)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
