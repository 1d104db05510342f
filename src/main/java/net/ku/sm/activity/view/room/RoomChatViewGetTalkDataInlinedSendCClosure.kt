/*
 * A suspend closure that sends rs.action over wsRepo's chatWs through send2Server, passing on a
 * callback whose response type is String; scope is never used.
 */
package net.ku.sm.activity.view.room

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

/** 拉取對話資料, 經聊天 ws 送出 */
class RoomChatViewGetTalkDataInlinedSendCClosure(
	private val rs: Repo.Rs
) : suspend (CoroutineScope, Callback<*, String>) -> Unit {

	override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, String>) {
		rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
	}
}
