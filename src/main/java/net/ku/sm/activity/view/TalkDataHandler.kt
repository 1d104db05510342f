/*
 * Applies parsed talk data to a BeautyRoomView on the UI thread. It refreshes the chat list first,
 * then fetches the announcement for the room's mode, reloads quick messages from talk.quick and
 * updates the input's enabled state and hint.
 */
package net.ku.sm.activity.view

import android.app.Activity
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.data.ws.response.WsData.TalkData

internal class TalkDataHandler(
    private val view: BeautyRoomView,
    private val scrollToBottom: Boolean,
    private val thisApply: RoomDataItem
) : ((TalkData, List<Chat>) -> Unit) {
    override fun invoke(talk: TalkData, chatList: List<Chat>) {
        view.nsvChatPopup.post {
            (view.context as? Activity)?.runOnUiThread {
                // This check runs before the update, so the chat is hidden only when the adapter
                // held no items beforehand.
                if (view.chatAdapter.itemCount == 0) {
                    view.nsvChatPopup.hideChat()
                }
                if (scrollToBottom) {
                    view.chatAdapter.updateStopStatus(false)
                }
                view.chatAdapter.update(
                    chatList,
                    false,
                    TalkScrollToBottomAction(view)
                )
                // 取公告
                view.getAnn(thisApply.mode)
                // 快捷發言更新
                view.quickMsgAdapter.updateData(talk.quick)
                // 聊天室文字框、提示文字的顯示更新
                view.setTalkEnabledAndHint()
            }
        }
    }
}
