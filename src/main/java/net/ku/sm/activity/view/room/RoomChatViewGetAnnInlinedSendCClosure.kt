/*
 * A suspend closure that sends rs.action over wsRepo's chatWs through send2Server, handing on the
 * callback that expects a GetAnnResp; the scope argument is never used.
 */
package net.ku.sm.activity.view.room

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.resp.GetAnnResp

/** 拉取跑馬燈, 經聊天 ws 送出 */
class RoomChatViewGetAnnInlinedSendCClosure(
	private val rs: Repo.Rs
) : suspend (CoroutineScope, Callback<*, GetAnnResp>) -> Unit {

	override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, GetAnnResp>) {
		rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
	}
}
