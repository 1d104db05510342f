/*
 * Short-press handler on a donate row's rank entry: records the selection on the adapter, then
 * reports the click with the holder's monthRankMargin.
 */
package net.ku.sm.activity.view.talk

import android.widget.TextView
import net.ku.sm.data.bean.Chat

internal class ChatAdapterInitDonateViewHolderClosure1x3x2x1x1(
    private val adapter: ChatAdapter,
    private val position: Int,
    private val chat: Chat,
    private val holder: ChatAdapter.DonateViewHolder,
    private val view: TextView,
    private val data: Chat.RankData.Data
) : () -> Unit {
    /** 短按 */
    override fun invoke() {
        // Selection type 1 goes with monthRankMargin; the sibling handler stores 2 with
        // weekRankMargin.
        adapter.selectRankData = ChatAdapter.ChatSelectData(position, chat, 1)
        // The selection is stored even when no listener is set.
        adapter.listener?.onRankClick(
            position,
            holder.itemView,
            view,
            data.msg,
            holder.monthRankMargin
        )
    }
}
