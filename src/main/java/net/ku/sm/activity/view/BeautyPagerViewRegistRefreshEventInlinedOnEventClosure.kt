/*
 * Wraps an optional event handler so any Throwable it throws is logged through the push logger
 * instead of reaching the event source.
 */
package net.ku.sm.activity.view

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

/**
 * 事件回呼, 發生例外時記錄錯誤訊息
 */
class BeautyPagerViewRegistRefreshEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        try {
            // A null function makes each call a no-op.
            function?.invoke(action)
        } catch (e: Throwable) {
            // Only the message is logged; a null message is logged as the text "null".
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
