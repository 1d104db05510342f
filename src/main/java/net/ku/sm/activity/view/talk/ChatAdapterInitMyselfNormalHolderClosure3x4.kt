/*
 * Routes taps from a ChatContentView in a self-message row to the adapter's listener. Every
 * callback first runs the adapter's fast-click check for this holder and stops when it returns
 * false. Name taps are also dropped for chats at level "100" and for chats whose md5 equals
 * talkData.self. @-mentions are sent through the same onNameClick as names, and an outside touch
 * clears the selection before it is passed on.
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.bean.Chat

class ChatAdapterInitMyselfNormalHolderClosure3x4 internal constructor(
    private val chat: Chat,
    private val adapter: ChatAdapter,
    private val holder: ChatAdapter.MyselfNormalHolder
) : ChatContentView.OnChatContentListener {
    override fun onNameClick(chatName: String) {
        // The level is compared as a string, so only exactly "100" is blocked.
        if (chat.level == "100") return
        // 點到自己則不給點
        if (chat.md5 == adapter.talkData?.self) return
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onNameClick(chatName)
    }

    override fun onStickerClick(emoji: String) {
        if (!adapter.checkItemFastClick(holder)) return
        adapter.listener?.onStickerClick(emoji)
    }

    override fun onAtClick(at: String) {
        if (!adapter.checkItemFastClick(holder)) return
        // @-mentions are reported through onNameClick, the same as name taps.
        adapter.listener?.onNameClick(at)
    }

    override fun touchOutSide() {
        if (!adapter.checkItemFastClick(holder)) return
        // onRemoveSelect runs before touchOutSide, so the selection is cleared first.
        adapter.listener?.apply {
            onRemoveSelect()
            touchOutSide()
        }
    }
}
