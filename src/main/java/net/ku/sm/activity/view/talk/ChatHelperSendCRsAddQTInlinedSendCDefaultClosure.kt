/*
 * Sends rs.action to the server on wsRepo's chatWs socket through send2Server, handing over
 * callback typed for an AddQTResp result.
 */
package net.ku.sm.activity.view.talk

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.resp.AddQTResp

class ChatHelperSendCRsAddQTInlinedSendCDefaultClosure(
  private val rs: Repo.Rs
) : suspend (CoroutineScope, Callback<*, AddQTResp>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddQTResp>) {
    rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
  }
}
