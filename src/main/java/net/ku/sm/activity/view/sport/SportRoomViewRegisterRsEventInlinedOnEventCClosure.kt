/*
 * Wraps an optional handler. Invoking it passes the action to the handler if there is one, and
 * logs any exception instead of throwing it.
 */
package net.ku.sm.activity.view.sport

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class SportRoomViewRegisterRsEventInlinedOnEventCClosure<K>(private val func: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            func?.invoke(action)
        } catch (ex: Throwable) {
            Repo.RsPush.logger.error(ex.message.toString())
        }
    }
}
