/*
 * Runs once talk data has been fetched, posting all work to bindView so that it runs later on that
 * view's thread rather than inside the fetch callback.
 */
package net.ku.sm.activity.view.room

import android.view.View

import net.ku.sm.data.bean.Chat
import net.ku.sm.data.ws.response.WsData

/**
 * 對話資料拉取成功後執行
 */
internal class RoomChatViewGetTalkDataClosure1x1(
	private val bindView: View,
	private val scrollToBottom: Boolean,
	private val view: RoomChatView,
	private val data: WsData.RoomDataItem,
	private val cl: Int
) : (WsData.TalkData, List<Chat>) -> Unit {

	override fun invoke(talk: WsData.TalkData, chatList: List<Chat>) {
		bindView.post {
			// The stop status is reset to false only when scrollToBottom is true; otherwise it is
			// left as it was.
			if (scrollToBottom) view.chatAdapter.updateStopStatus(false)
			view.chatAdapter.update(chatList, false) {
				view.chatScrollToBottom()
			}

			// The announcement request uses the room mode from data and the captured cl value.
			view.getAnn(data.mode, cl)

			view.quickMsgAdapter?.updateData(talk.quick)

			view.setTalkEnabledAndHint()
		}
	}
}
