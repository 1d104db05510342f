/*
 * Short-press handler on the name in a donate row: it forwards an @-mention of that name, except
 * for the user's own nickname.
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.SmCache

internal class ChatAdapterInitDonateViewHolderClosure1x3x2x3(
    private val chatName: String,
    private val adapter: ChatAdapter,
    private val holder: ChatAdapter.DonateViewHolder
) : () -> Unit {
    /** 短按 */
    override fun invoke() {
        // 如果點到自己, 不做任何動作
        if (SmCache.accountInfo?.nickName == chatName) return
        // Stops when the adapter's fast-click check for this holder returns false.
        if (!adapter.checkItemFastClick(holder)) return
        // The name is wrapped as "[@name]" before it reaches the listener.
        adapter.listener?.onNameClick("[@$chatName]")
    }
}
