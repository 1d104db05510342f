/*
 * Wraps a fixed list of views as ViewPager pages and forwards paging and touch events to the page
 * at a given position, casting it to SwipeViewPagerContentLayout. The pager adds and removes views
 * through instantiateItem and destroyItem, and the selection and idle methods also notify every
 * other page.
 */
package net.ku.sm.activity

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import net.ku.sm.ui.SwipeViewPagerContentLayout

class SwipeViewPagerAdapter(val viewList: List<View>) : PagerAdapter() {
    /**
     * Each page's key is its own view, so identity equality matches what instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
    override fun getCount(): Int = viewList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Out-of-range positions are ignored; with three views, position 3 returns early.
        if (position > viewList.size - 1) return
        container.removeView(viewList[position])
        notifyDataSetChanged()
    }

    fun updatePosition(position: Int) {
        view(position).onPageSelected()
        // Every other page gets onPageUnSelected; a view of another type throws
        // ClassCastException.
        viewList.forEachIndexed { i, view ->
            if (i != position) {
                (view as SwipeViewPagerContentLayout).onPageUnSelected()
            }
        }
    }

    fun clickOnBackgroundAtPosition(position: Int, x: Float, y: Float) {
        view(position).clickOnBackgroundAtPosition(x, y)
    }

    fun touchDownOnBackground(position: Int, x: Float, y: Float) {
        view(position).touchDownOnBackgroundAtPosition(x, y)
    }

    fun selectPage(position: Int) {
        view(position).onPageSelected()
    }

    fun startDragging(position: Int) {
        view(position).onPageDragging()
    }

    fun onIDLE(position: Int) {
        view(position).onPageIdle()
        // Same pattern: non-idle pages get unSelectedByPageIdle.
        viewList.forEachIndexed { i, view ->
            if (position != i) {
                (view as SwipeViewPagerContentLayout).unSelectedByPageIdle()
            }
        }
    }

    fun updateView(position: Int) = view(position).updateCurrentView()
    fun stopView(position: Int) = view(position).stopCurrentView()

    /**
     * Throws on a bad index or a view of another type.
     */
    private fun view(position: Int) = viewList[position] as SwipeViewPagerContentLayout
}
