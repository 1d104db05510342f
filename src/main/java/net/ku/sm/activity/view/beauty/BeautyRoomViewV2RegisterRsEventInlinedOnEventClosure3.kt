/*
 * Wraps a nullable one-argument function so that invoking it does nothing for null, and logs any
 * Throwable it raises instead of rethrowing it.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyRoomViewV2RegisterRsEventInlinedOnEventClosure3<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(eventAction: K) {
        try {
            function?.invoke(eventAction)
        } catch (error: Throwable) {
            Repo.RsPush.logger.error("${error.message}")
        }
    }
}
