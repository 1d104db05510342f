/*
 * Receives clicks from chat list items on behalf of ChatView and forwards name, sticker and gift
 * clicks to the outer listener. It also manages two overlays: a block/unblock popup anchored to a
 * message's level icon and a rank tip anchored to a rank badge. Before a click is forwarded, any
 * overlay that is not gone is closed by clearing the adapter's selection. Clicks that carry only a
 * position are posted to the RecyclerView, so the view holder is looked up after pending layout,
 * and each new post cancels the previous one.
 */
package net.ku.sm.activity.view.talk

import android.view.View
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.data.bean.Chat
import net.ku.sm.ui.chat.ChatBlockView
import net.ku.sm.util.extensions.touchChangeSetting

// ===============================================================================
// 消息項目點擊事件 Interface
// ===============================================================================

internal class ChatViewSetChatAdapterClosure1x1(
    private val chatView: ChatView,
    private val listener: ChatView.OnChatViewListener,
    private val chatAdapter: ChatAdapter
) : ChatAdapter.ChatClickListener {

    /**
     * Last posted lookup for each position-based click, kept so that a newer click can cancel it
     * with removeCallbacks.
     */
    private var onLevelClickRunnable: Runnable? = null
    private var onRankClickRunnable: Runnable? = null
    /**
     * Chat whose popup was opened last; it is compared by identity so a repeat tap on the same
     * message can be recognised.
     */
    private var blockChat: Chat? = null

    // ===============================================================================
    // 點擊名稱
    // ===============================================================================

    override fun onNameClick(code: String) {
        // isGone is false for both VISIBLE and INVISIBLE, so a popup that is still being
        // positioned is closed too.
        if (!chatView.chatBlockView.isGone) {
            onRemoveSelect()
        }

        if (!chatView.chatRankView.isGone) {
            onRemoveRankSelect()
        }

        // The listener's boolean decides whether the list jumps to the bottom after it handles the
        // name.
        if (listener.onNameClick(code)) {
            chatView.scrollToBottom()
        }
    }

    // ===============================================================================
    // 點擊等級
    // ===============================================================================

    override fun onLevelClick(position: Int, itemView: View, chat: Chat) {
        // If the row has no level icon there is nothing to anchor to, so the popup and selection
        // are cleared instead.
        val ivChatLevel = itemView.findViewById<ImageView?>(R.id.sm_iv_chat_level) ?: return onRemoveSelect()
        // A second tap on the same chat while the popup shows runs the popup's own click handler,
        // which toggles blocking and closes it, rather than reopening it.
        if (chatView.chatBlockView.isVisible && blockChat === chat) {
            chatView.chatBlockView.performClick()
        } else {
            showChatBlockView(chatView.chatBlockView, position, itemView, chat, ivChatLevel)
        }
    }

    override fun onLevelClick(position: Int, chat: Chat) {
        onLevelClickRunnable?.let { chatView.rvChat.removeCallbacks(it) }
        onLevelClickRunnable = Runnable {
            // The row may have been scrolled off or recycled by the time this runs; a null holder
            // closes the popup.
            val viewHolder = chatView.rvChat.findViewHolderForLayoutPosition(position)
            val itemView = viewHolder?.itemView ?: return@Runnable onRemoveSelect()
            val ivChatLevel = itemView.findViewById<ImageView?>(R.id.sm_iv_chat_level) ?: return@Runnable onRemoveSelect()
            showChatBlockView(chatView.chatBlockView, position, itemView, chat, ivChatLevel)
        }.also { chatView.rvChat.post(it) }
    }

    // ===============================================================================
    // 點擊貼圖
    // ===============================================================================

    override fun onStickerClick(code: String) {
        if (!chatView.chatBlockView.isGone) {
            onRemoveSelect()
        }

        if (!chatView.chatRankView.isGone) {
            onRemoveRankSelect()
        }

        if (listener.onStickerClick(code)) {
            chatView.scrollToBottom()
        }
    }

    // ===============================================================================
    // 點擊禮物
    // ===============================================================================

    override fun onGiftClick(data: Chat) {
        if (!chatView.chatBlockView.isGone) {
            onRemoveSelect()
        }

        if (!chatView.chatRankView.isGone) {
            onRemoveRankSelect()
        }

        listener.onGiftClick(data)
    }

    // ===============================================================================
    // 設置封鎖項目
    // ===============================================================================

    private fun showChatBlockView(
        chatBlockView: ChatBlockView,
        position: Int,
        itemView: View,
        chat: Chat,
        level: View
    ) {
        // INVISIBLE keeps the popup laid out but not drawn while its content and anchor are set
        // below.
        chatBlockView.visibility = View.INVISIBLE
        blockChat = chat
        // The first-row check means a lone row never counts as last. With itemCount 5, position 4
        // gives true; with itemCount 1, position 0 gives false.
        val isLastItem = position != 0 && position + 1 == chatAdapter.itemCount
        // The block state is read once here to draw the popup. The click handler below reads it
        // again so it acts on the state at tap time.
        val state = chatAdapter.isBlock(chat.md5)
        chatBlockView.setOnClickListener {
            chatBlockView.updateView()
            // The state is flipped, and the listener gets the state from before the flip, so true
            // means the chat was just unblocked.
            val isBlock = chatAdapter.isBlock(chat.md5)
            chatAdapter.block(chat.md5, !isBlock)
            listener.unBlock(isBlock)
            onRemoveSelect()
        }
        chatBlockView.touchChangeSetting(
            {
                chatBlockView.touchView(true)
            },
            {
                chatBlockView.touchView(false)
            })
        // The level icon's width is passed so the popup can be sized or offset against its anchor.
        chatBlockView.updateView(state, isLastItem, level.width)
        chatView.doShowChatBlockView(chatBlockView, isLastItem, itemView, level)
    }

    override fun onRemoveSelect() {
        chatAdapter.clearSelectData()
        chatView.chatBlockView.visibility = View.GONE
    }

    // ===============================================================================
    // 點擊禮物榜
    // ===============================================================================

    override fun onRankClick(position: Int, rankType: Int) {
        // Same cancel-and-post pattern as the posted level click, with its own runnable so the two
        // lookups do not cancel each other.
        onRankClickRunnable?.let { chatView.rvChat.removeCallbacks(it) }
        onRankClickRunnable = Runnable {
            val viewHolder: RecyclerView.ViewHolder? = chatView.rvChat.findViewHolderForLayoutPosition(position)

            if (viewHolder == null) {
                onRemoveRankSelect()
                return@Runnable
            }

            val itemView = viewHolder.itemView
            val isLastItem = position != 0 && position + 1 == chatAdapter.itemCount
            var showMarginEnd = 0

            var topButtonView: View? = null

            // Donate and subscribe rows supply their own end margin and anchor to their title or
            // content view. Other rows look up the month or week rank icon by id and keep margin
            // 0. An unknown rankType leaves no anchor.
            when (viewHolder) {
                is ChatAdapter.DonateViewHolder -> {
                    when (rankType) {
                        CHAT_SELECT_TYPE_RANK_MONTH -> {
                            showMarginEnd = viewHolder.monthRankMargin
                            topButtonView = viewHolder.giftMsg.tvTitle
                        }

                        CHAT_SELECT_TYPE_RANK_WEEK -> {
                            showMarginEnd = viewHolder.weekRankMargin
                            topButtonView = viewHolder.giftMsg.tvTitle
                        }

                        else -> Unit
                    }
                }

                is ChatAdapter.SubscribeViewHolder -> {
                    when (rankType) {
                        CHAT_SELECT_TYPE_RANK_MONTH -> {
                            showMarginEnd = viewHolder.monthRankMargin
                            topButtonView = viewHolder.chatContent
                        }

                        CHAT_SELECT_TYPE_RANK_WEEK -> {
                            showMarginEnd = viewHolder.weekRankMargin
                            topButtonView = viewHolder.chatContent
                        }

                        else -> Unit
                    }
                }

                else -> {
                    when (rankType) {
                        CHAT_SELECT_TYPE_RANK_MONTH -> topButtonView = itemView.findViewById<View?>(R.id.sm_iv_month_rank)
                        CHAT_SELECT_TYPE_RANK_WEEK -> topButtonView = itemView.findViewById<View?>(R.id.sm_iv_week_rank)
                        else -> Unit
                    }
                }
            }

            // A missing anchor, from an unknown rank type or an absent icon, clears the rank
            // selection instead of showing the tip.
            if (topButtonView == null) {
                onRemoveRankSelect()
            } else {
                chatView.showRankTipView(isLastItem, viewHolder, itemView, topButtonView, showMarginEnd)
            }
        }.also { chatView.rvChat.post(it) }
    }

    // 清除禮物榜選取並關閉提示
    override fun onRemoveRankSelect() {
        chatAdapter.clearSelectRankData()
        chatView.dismissRankTipView()
    }

    override fun onRankClick(position: Int, itemView: View, target: View, msg: String, marginStart: Int) {
        val isLastItem = position != 0 && position + 1 == chatAdapter.itemCount
        // Any running dismiss animation is stopped first, so the tip being reused here is not
        // hidden by it.
        chatView.rankTipDismissAni.cancel()
        chatView.chatRankView.text = msg
        // This path has the caller's target view and margin already, so it only needs the holder,
        // found here by adapter position rather than layout position.
        val viewHolder = chatView.rvChat.findViewHolderForAdapterPosition(position)
        chatView.showRankTipView(isLastItem, viewHolder, itemView, target, marginStart)

        // Showing the tip also reports an outside touch to the listener.
        touchOutSide()
    }

    // 點擊空白位置
    override fun touchOutSide() {
        listener.touchOutSide()
    }

    // 解析贈送禮物訊息
    override fun doGiftMsgParse(data: List<Chat>) {
        listener.doGiftMsgParse(data)
    }
}
