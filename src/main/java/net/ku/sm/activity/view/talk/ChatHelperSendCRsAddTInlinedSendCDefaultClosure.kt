/*
 * Passes rs.action to send2Server on the chatWs socket of rs.wsRepo, together with callback typed
 * for an AddTResp result.
 */
package net.ku.sm.activity.view.talk

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.resp.AddTResp

class ChatHelperSendCRsAddTInlinedSendCDefaultClosure(
  private val rs: Repo.Rs
) : suspend (CoroutineScope, Callback<*, AddTResp>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddTResp>) {
    rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
  }
}
