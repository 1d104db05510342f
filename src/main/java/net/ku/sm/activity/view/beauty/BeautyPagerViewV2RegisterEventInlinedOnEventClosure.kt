/*
 * Wraps an optional handler: a null handler does nothing, and any Throwable it throws is logged as
 * an error instead of propagating.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyPagerViewV2RegisterEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(result: K) {
        try {
            function?.invoke(result)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
