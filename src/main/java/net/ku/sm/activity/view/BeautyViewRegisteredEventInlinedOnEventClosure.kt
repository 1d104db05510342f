/*
 * Wraps an optional handler so that calling it passes the value on, does nothing when the handler
 * is null, and logs the message of any Throwable instead of rethrowing it.
 */
package net.ku.sm.activity.view

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyViewRegisteredEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
	override fun invoke(p1: K) {
		try {
			function?.invoke(p1)
		} catch (e: Throwable) {
			Repo.RsPush.logger.error(e.message.toString())
		}
	}
}
