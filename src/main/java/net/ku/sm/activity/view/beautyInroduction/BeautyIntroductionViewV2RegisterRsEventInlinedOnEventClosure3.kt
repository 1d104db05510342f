package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure3(private val function: ((EventAction) -> Unit)?) : (EventAction) -> Unit {
    override fun invoke(action: EventAction) {
        // Same guard as the first handler: errors are logged and swallowed, and a null handler is
        // skipped.
        runCatching { function?.invoke(action) }.onFailure { e -> Repo.RsPush.logger.error(e.message.toString()) }
    }
}
