package net.ku.sm.activity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

// Runs the handler, logging any failure instead of propagating it.
class LiveActivityRegisterRsEventInlinedOnEventClosure3<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            // A null handler turns this call into a no-op.
            function?.invoke(action)
        } catch (e: Throwable) {
            // Catches every Throwable; a null message is logged as the text "null".
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
