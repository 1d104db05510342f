package net.ku.sm.activity.view.beauty

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

/**
 * Same guard as the other event closure: the error is logged and swallowed, and a null handler is
 * a no-op.
 */
class BeautyPagerViewV2RegisterEventInlinedOnEventClosure3(private val function: ((EventAction) -> Unit)?): (EventAction) -> Unit {
    override fun invoke(result: EventAction) {
        try {
            function?.invoke(result)
        } catch (e: Throwable) {
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
