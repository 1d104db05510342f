/*
 * Wraps an optional handler so that invoking it never throws. A null handler does nothing, and any
 * exception is logged and swallowed.
 */
package net.ku.sm.activity.view

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyRoomViewRegistRsEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(event: K) {
        try {
            function?.invoke(event)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
