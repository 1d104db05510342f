/*
 * Wraps a push handler so any Throwable it throws is logged by message instead of propagating. A
 * null handler does nothing.
 */
package net.ku.sm.activity.view.rhall

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class RHallViewRegisterRsEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
	override fun invoke(action: K) {
		try {
			function?.invoke(action)
		}catch (e: Throwable){
			Repo.RsPush.logger.error("${e.message}")
		}
	}
}
