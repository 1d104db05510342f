/*
 * Registers callback with wsRepo.onEvent for the chatWs socket held by the given RsPush,
 * suspending until that call returns.
 */
package net.ku.sm.activity.view.talk

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateT

class ChatHelperHandleCRsUpdateTInlinedOnEventCClosure2(
  private val push: Repo.RsPush
) : suspend (CoroutineScope, Callback<*, UpdateT>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, UpdateT>) {
    push.wsRepo.onEvent(push.wsRepo.chatWs, callback)
  }
}
