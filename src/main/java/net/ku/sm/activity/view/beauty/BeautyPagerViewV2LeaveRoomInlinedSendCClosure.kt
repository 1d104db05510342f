/*
 * Suspend function that sends rs.action over wsRepo.chatWs through send2Server and passes the
 * callback on; the scope is unused.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

class BeautyPagerViewV2LeaveRoomInlinedSendCClosure(
    private val rs: Repo.Rs
) : suspend (CoroutineScope, Callback<*, Any>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, Any>) {
        rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
    }
}
