/*
 * Wraps a nullable handler: any throwable it raises is caught and its message logged via
 * Repo.RsPush.logger. A null handler is skipped.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure3<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        runCatching { function?.invoke(action) }.onFailure { e -> Repo.RsPush.logger.error(e.message.toString()) }
    }
}
