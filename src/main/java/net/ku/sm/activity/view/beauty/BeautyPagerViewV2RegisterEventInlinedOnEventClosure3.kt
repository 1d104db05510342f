/*
 * Runs an optional handler with the result, doing nothing when it is null and logging the message
 * of any Throwable instead of rethrowing.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyPagerViewV2RegisterEventInlinedOnEventClosure3<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(result: K) {
        try {
            function?.invoke(result)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
