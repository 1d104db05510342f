/*
 * Listener for the tinted rank frame of a chat row that forwards taps to the adapter's listener
 * after the 800 ms fast-click guard. Name taps are ignored for admin-level chats and for the
 * current user's own chats. Mention taps are reported as name clicks, and an outside touch clears
 * the selection.
 */
package net.ku.sm.activity.view.talk

import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.data.bean.Chat
import net.ku.sm.data.ws.response.WsData

class ChatAdapterSetNormalContentClosure5x3 internal constructor(
    private val chat: Chat,
    private val adapter: ChatAdapter,
    private val holder: RecyclerView.ViewHolder
) : ChatContentView.OnChatContentListener {
    override fun onNameClick(chatName: String) {
        // Checked before the fast-click guard, so an ignored tap does not use up the 800 ms
        // window.
        if (chat.level == CHAT_LEVEL_ADMIN || chat.md5 == adapter.talkData?.self) return
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onNameClick(chatName)
    }

    override fun onStickerClick(emoji: String) {
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onStickerClick(emoji)
    }

    override fun onAtClick(at: String) {
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onNameClick(at)
    }

    override fun touchOutSide() {
        if (!adapter.checkItemFastClick(holder)) return
        with(adapter.listener) {
            this?.onRemoveSelect()
            this?.touchOutSide()
        }
    }
}
