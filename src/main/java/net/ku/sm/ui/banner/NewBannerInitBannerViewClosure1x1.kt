/*
 * Snaps a horizontally scrolling banner to one page when a drag ends, and keeps the banner's
 * auto-advance and page indicator in step. A drag stops auto-advance, stops the parent from
 * intercepting touches and clears the stored distance. Going idle restores both and picks the page
 * from the swipe direction and the item's offset.
 */
package net.ku.sm.ui.banner

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/*
 * @description Refresh pager position during scrolling page.
 * */
class NewBannerInitBannerViewClosure1x1(private val bannerView: View, private val banner: NewBanner) : RecyclerView.OnScrollListener() {
    /**
     * Sum of dx since the last drag began; only its sign is read, to tell which way the user
     * swiped.
     */
    var movX = 0
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        movX += dx
        super.onScrolled(rv, dx, dy)
    }

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        super.onScrollStateChanged(rv, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // With one page or none there is nothing to snap, so auto-advance and parent
                // interception are left as they are.
                if (banner.bannerAdapter.dataList.size <= 1) return
                bannerView.parent.requestDisallowInterceptTouchEvent(false) // 停止滑动再激活父控件拦截
                banner.setAutoNext()
                val first: Int
                val last: Int
                // Positive movement keeps first and last as on screen, and negative movement swaps
                // them, so first is the item being left and last the one coming in; zero movement
                // returns without snapping.
                if (movX > 0) {
                    first = banner.bannerLayoutManager.findFirstVisibleItemPosition()
                    last = banner.bannerLayoutManager.findLastVisibleItemPosition()
                } else if (movX < 0) {
                    last = banner.bannerLayoutManager.findFirstVisibleItemPosition()
                    first = banner.bannerLayoutManager.findLastVisibleItemPosition()
                } else return
                val lastView = if (first == last) null else rv.findViewHolderForAdapterPosition(first)
                var index = last
                var x = 0f
                if (lastView != null) {
                    x = lastView.itemView.x
                    // Stays on first only when it is within 10% of its width from the edge, e.g.
                    // width 1000 and x -50 keeps first, while x -300 moves on to last.
                    if (abs(lastView.itemView.x) < lastView.itemView.width * 0.1)
                        index = first
                } else index = first
                // The item already sits at x 0, or there is no second holder, so the adapter
                // recenters in place instead of scrolling.
                if (x == 0f && index == first) banner.bannerAdapter.resetCenter(index)
                else {
                    rv.smoothScrollToPosition(index) //在中间位置停止滚动
                    banner.refreshNavigation(banner.bannerAdapter.getVisibleDataPosition(index))
                }
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> {
                bannerView.parent.requestDisallowInterceptTouchEvent(true) //滑动时禁止父控件拦截必要事件
                banner.stopAutoNext()
                movX = 0
            }

            else -> {}
        }
    }
}
