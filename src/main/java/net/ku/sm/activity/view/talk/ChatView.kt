package net.ku.sm.activity.view.talk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.data.bean.Chat
import net.ku.sm.ui.ChatRankTipView
import net.ku.sm.ui.chat.ChatBlockView
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.extensions.touchChangeSetting

/**
 * The chat list of a room: the messages (rvChat), a button back to the newest one when the list
 * is scrolled up, the block popup under a tapped level icon (chatBlockView) and the rank tip over
 * a tapped rank icon (chatRankView).
 */
class ChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface OnChatViewListener {
        /** A name was tapped; true when it was taken (the list then scrolls to the newest). */
        fun onNameClick(code: String): Boolean
        /** The block state was switched; unBlock is true when the member was unblocked. */
        fun unBlock(unBlock: Boolean)
        fun touchOutSide()
        fun onStickerClick(code: String): Boolean
        fun onGiftClick(data: Chat)
        fun doGiftMsgParse(data: List<Chat>)
    }

    val rvChat = RecyclerView(context).apply { id = ViewCompat.generateViewId() }
    val chatBlockView = ChatBlockView(context).apply { id = ViewCompat.generateViewId() }
    val chatRankView = ChatRankTipView(context).apply { id = ViewCompat.generateViewId() }
    private val btnToBottom = ImageFilterView(context).apply { id = ViewCompat.generateViewId() }

    /** The list shows its newest message. */
    var isScrollToBottom = true

    private var clickListener: ChatAdapter.ChatClickListener? = null

    val rankTipDismissAni: Animator = ObjectAnimator.ofFloat(chatRankView, View.ALPHA, 1f, 0f).apply {
        duration = 300
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                chatRankView.visibility = View.GONE
                chatRankView.alpha = 1f
            }
        })
    }

    init {
        addView(rvChat, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        rvChat.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        rvChat.addOnScrollListener(ChatViewInitRvChatClosure1x1(rvChat, this))

        val size = 36.toPxInt()
        addView(btnToBottom, LayoutParams(size, size).apply {
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            setMargins(0, 0, 10.toPxInt(), 10.toPxInt())
        })
        btnToBottom.apply {
            setImageResource(R.drawable.svg_ic_icon_arrow_down)
            roundPercent = 1f
            touchChangeSetting(ChatViewInitChatToBottomClosure1x3(this), ChatViewInitChatToBottomClosure1x4(this))
            ChatViewInitChatToBottomClosure1x4(this).invoke()
            setOnClickListener { scrollToBottom() }
            visibility = View.GONE
        }

        addView(chatBlockView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
        })
        chatBlockView.visibility = View.GONE
        addView(chatRankView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
        })
        chatRankView.visibility = View.GONE
    }

    fun setChatAdapter(chatAdapter: ChatAdapter, listener: OnChatViewListener) {
        rvChat.adapter = chatAdapter
        clickListener = ChatViewSetChatAdapterClosure1x1(this, listener, chatAdapter).also {
            chatAdapter.setChatClickListener(it)
        }
    }

    fun scrollToBottom() {
        val count = rvChat.adapter?.itemCount ?: 0
        if (count > 0) rvChat.scrollToPosition(count - 1)
        isScrollToBottom = true
        btnToBottom.visibility = View.GONE
    }

    fun btnToBottomIsShow() = btnToBottom.isVisible

    /** Shows the button back to the newest message while the list is scrolled up. */
    fun checkChetScrollState(rv: RecyclerView = rvChat) {
        if (!rv.canScrollVertically(1)) {
            isScrollToBottom = true
            btnToBottom.visibility = View.GONE
        } else if (!isScrollToBottom) {
            btnToBottom.visibility = View.VISIBLE
        }
    }

    /** The newest message in view counts as being at the bottom. */
    fun checkScrollLastPost() {
        val lm = rvChat.layoutManager as? LinearLayoutManager ?: return
        val count = rvChat.adapter?.itemCount ?: return
        if (count == 0 || lm.findLastVisibleItemPosition() == count - 1) isScrollToBottom = true
    }

    /** The list moved: the popups, placed on its rows, are closed. */
    fun checkPopupViewPosition() {
        if (chatBlockView.isVisible) clickListener?.onRemoveSelect()
        if (chatRankView.isVisible) clickListener?.onRemoveRankSelect()
    }

    /** Whether the point (on screen) is on a message of the list. */
    fun checkTouchPos(x: Float, y: Float, chatAdapter: ChatAdapter): Boolean {
        if (chatAdapter.itemCount == 0) return false
        val location = IntArray(2)
        rvChat.getLocationOnScreen(location)
        return rvChat.findChildViewUnder(x - location[0], y - location[1]) != null
    }

    fun clearSelected() {
        clickListener?.onRemoveSelect()
        clickListener?.onRemoveRankSelect()
    }

    /** Places the block popup under the level icon (over it for the last row) and shows it. */
    fun doShowChatBlockView(chatBlockView: ChatBlockView, isLastItem: Boolean, itemView: View, level: View) {
        chatBlockView.post {
            val (x, y) = positionOf(level)
            chatBlockView.translationX = x.toFloat()
            chatBlockView.translationY = if (isLastItem) (y - chatBlockView.height).toFloat() else (y + level.height).toFloat()
            chatBlockView.visibility = View.VISIBLE
        }
    }

    /** Places the rank tip over the rank icon (under it for the first rows) and shows it. */
    fun showRankTipView(isLastItem: Boolean, viewHolder: RecyclerView.ViewHolder?, itemView: View, target: View, marginStart: Int) {
        rankTipDismissAni.cancel()
        chatRankView.alpha = 1f
        chatRankView.visibility = View.INVISIBLE
        chatRankView.post {
            val (x, y) = positionOf(target)
            chatRankView.translationX = (x + marginStart).toFloat()
            chatRankView.translationY = if (isLastItem || y >= chatRankView.height) (y - chatRankView.height).toFloat() else (y + target.height).toFloat()
            chatRankView.visibility = View.VISIBLE
        }
    }

    fun dismissRankTipView() {
        if (chatRankView.visibility == View.VISIBLE && !rankTipDismissAni.isRunning) rankTipDismissAni.start()
        else if (chatRankView.visibility != View.VISIBLE) chatRankView.visibility = View.GONE
    }

    fun hideChat() {
        visibility = View.INVISIBLE
    }

    private fun positionOf(view: View): Pair<Int, Int> {
        val target = IntArray(2)
        val self = IntArray(2)
        view.getLocationInWindow(target)
        getLocationInWindow(self)
        return (target[0] - self[0]) to (target[1] - self[1])
    }
}
