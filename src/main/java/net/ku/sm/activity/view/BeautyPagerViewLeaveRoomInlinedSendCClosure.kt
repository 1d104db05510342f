/*
 * Suspend callback that sends the room's stored action to the server over the chat websocket and
 * reports the result through the given callback.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

class BeautyPagerViewLeaveRoomInlinedSendCClosure(
    private val rs: Repo.Rs,
) : suspend (CoroutineScope, Callback<*, Any>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, Any>) {
        // The scope argument is unused; the send relies only on rs's own wsRepo and action.
        rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
    }
}
