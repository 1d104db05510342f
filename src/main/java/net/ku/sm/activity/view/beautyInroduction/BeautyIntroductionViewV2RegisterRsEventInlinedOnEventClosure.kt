/*
 * Wraps an optional handler so its exceptions are logged through Repo.RsPush.logger rather than
 * thrown. A null handler does nothing.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
    override fun invoke(action: K) {
        runCatching { function?.invoke(action) }.onFailure { e -> Repo.RsPush.logger.error(e.message.toString()) }
    }
}
