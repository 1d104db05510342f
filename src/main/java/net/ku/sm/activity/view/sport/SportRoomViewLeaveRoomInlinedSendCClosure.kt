/*
 * A suspend lambda that sends the repo's stored action to the server over the chat websocket, with
 * the given callback.
 */
package net.ku.sm.activity.view.sport

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

class SportRoomViewLeaveRoomInlinedSendCClosure(private val rs: Repo.Rs) : suspend (CoroutineScope, Callback<*, Any>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, Any>) {
        rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
    }
}
