/*
 * Scroll listener that keeps the owning ChatView's scroll-to-bottom flag and popups in step with
 * the chat list. Every scroll event updates the flag and rechecks scroll state and popup position.
 * When scrolling settles, the same check is posted once more so it runs after the final layout
 * pass.
 */
package net.ku.sm.activity.view.talk

import androidx.recyclerview.widget.RecyclerView

// ===============================================================================
// rvChat 滑動監聽
// ===============================================================================

internal class ChatViewInitRvChatClosure1x1(
    private val recyclerView: RecyclerView,
    private val chatView: ChatView
) : RecyclerView.OnScrollListener() {

    /**
     * Holds the last posted idle check so that any state change can cancel it before it runs,
     * leaving at most one pending.
     */
    private var pendingScrollCheck: Runnable? = null

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        when {
            // Upward movement (negative dy) clears the bottom flag; zero or downward movement asks
            // ChatView to re-evaluate it instead.
            dy < 0 -> chatView.isScrollToBottom = false
            else -> chatView.checkScrollLastPost()
        }
        checkScroll(rv)
    }

    override fun onScrollStateChanged(
        rv: RecyclerView,
        newState: Int
    ) {
        super.onScrollStateChanged(rv, newState)
        // 停止捲動後再檢查一次位置
        pendingScrollCheck?.let { recyclerView.removeCallbacks(it) }
        // Only SCROLL_STATE_IDLE re-posts the check; a drag or fling just cancels the previous
        // one.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            pendingScrollCheck = Runnable {
                checkScroll(rv)
            }.also {
                recyclerView.post(it)
            }
        }
    }

    private fun checkScroll(rv: RecyclerView) {
        chatView.checkChetScrollState(rv)
        chatView.checkPopupViewPosition()
    }
}
