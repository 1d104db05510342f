/*
 * Invokes the given handler when present; exceptions from it are swallowed after their message is
 * logged on RsPush's logger.
 */
package net.ku.sm.activity

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class LiveActivityRegisterRsEventInlinedOnEventClosure15<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            function?.invoke(action)
        }catch (e: Throwable){
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
