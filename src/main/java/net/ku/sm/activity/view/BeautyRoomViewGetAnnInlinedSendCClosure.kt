/*
 * Suspend function object that sends the Repo.Rs action on the wsRepo's chatWs socket. It differs
 * from BeautyRoomViewClosure only in taking a callback typed for GetAnnResp instead of String.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.resp.GetAnnResp

/**
 * 取公告的 Ws 请求
 * @property request Repo.Rs
 */
class BeautyRoomViewGetAnnInlinedSendCClosure(
    private val request: Repo.Rs
) : suspend (CoroutineScope, Callback<*, GetAnnResp>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, GetAnnResp>) {
        request.wsRepo.send2Server(request.wsRepo.chatWs, request.action, callback)
    }
}
