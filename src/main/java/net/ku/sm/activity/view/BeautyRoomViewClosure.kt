/*
 * Suspend function object that sends the action held in a Repo.Rs through that request's wsRepo on
 * its chatWs socket, handing the caller's String callback to send2Server.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

/**
 * 通用 Ws 请求
 * @property request Repo.Rs
 */
class BeautyRoomViewClosure(
    private val request: Repo.Rs
) : suspend (CoroutineScope, Callback<*, String>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, String>) {
        request.wsRepo.send2Server(request.wsRepo.chatWs, request.action, callback)
    }
}
