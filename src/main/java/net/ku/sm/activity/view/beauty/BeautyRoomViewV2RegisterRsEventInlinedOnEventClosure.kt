/*
 * Wraps an optional callback. Invoking the wrapper does nothing when the callback is null, and any
 * Throwable the callback raises is logged instead of rethrown.
 */
package net.ku.sm.activity.view.beauty

import kotlin.jvm.functions.Function1
import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyRoomViewV2RegisterRsEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(event: K) {
        try {
            function?.invoke(event)
        } catch (tw: Throwable) {
            Repo.RsPush.logger.error(tw.message.toString())
        }
    }
}
