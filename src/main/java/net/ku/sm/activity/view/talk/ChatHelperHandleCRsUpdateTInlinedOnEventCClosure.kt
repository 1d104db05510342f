/*
 * Runs the optional handler per action, logging any failure's message to the RsPush logger instead
 * of rethrowing.
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.Repo
import net.ku.sm.service.push.EventAction

class ChatHelperHandleCRsUpdateTInlinedOnEventCClosure<K>(private val function: ((K) -> Unit)?) : (K) -> Unit {
  override fun invoke(action: K) {
    runCatching { function?.invoke(action) }
      .onFailure { it.message.toString().also { message -> Repo.RsPush.logger.error(message) } }
  }
}
