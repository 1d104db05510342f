/*
 * Works like the String variant but with a callback that expects a GetAnnResp, so the same send
 * through wsRepo and chatWs yields a parsed announcement response.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.resp.GetAnnResp

class BeautyRoomViewV2GetAnnInlinedSendCClosure(private val request: Repo.Rs) :
    suspend (CoroutineScope, Callback<*, GetAnnResp>) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, GetAnnResp>) {
        with(request) {
            with(wsRepo) {
                send2Server(chatWs, action, callback)
            }
        }
    }
}
