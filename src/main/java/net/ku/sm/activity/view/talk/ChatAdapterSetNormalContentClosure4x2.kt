/*
 * Routes taps from a ChatContentView to the adapter's listener for any kind of row, since the
 * holder is a plain RecyclerView.ViewHolder. Each tap must pass the adapter's fast-click check for
 * that holder. Name taps are dropped for CHAT_LEVEL_ADMIN chats and for the user's own md5.
 * @-mentions reuse onNameClick, and outside touches clear the selection first.
 */
package net.ku.sm.activity.view.talk

import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.data.bean.Chat

class ChatAdapterSetNormalContentClosure4x2 internal constructor(
    private val chat: Chat,
    private val adapter: ChatAdapter,
    private val holder: RecyclerView.ViewHolder
) : ChatContentView.OnChatContentListener {
    override fun onNameClick(chatName: String) {
        // The level is tested against the CHAT_LEVEL_ADMIN constant.
        if (chat.level == CHAT_LEVEL_ADMIN) return
        // When talkData is null this returns only if md5 is also null.
        if (chat.md5 == adapter.talkData?.self) return
        // Because the holder is the generic type, the same check applies to whatever row built
        // this listener.
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onNameClick(chatName)
    }

    override fun onStickerClick(emoji: String) {
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onStickerClick(emoji)
    }

    override fun onAtClick(at: String) {
        if (!adapter.checkItemFastClick(holder)) return
        // @-mention taps are reported as name clicks.
        adapter.listener?.onNameClick(at)
    }

    override fun touchOutSide() {
        if (!adapter.checkItemFastClick(holder)) return
        // onRemoveSelect runs before touchOutSide, so listeners see the selection already cleared.
        adapter.listener?.apply {
            onRemoveSelect()
            touchOutSide()
        }
    }
}
