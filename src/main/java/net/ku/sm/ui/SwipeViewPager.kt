/*
 * A ViewPager whose touch paging can be switched off with setSwipeable; while off, both touch
 * handlers return false, so drags neither scroll nor are intercepted from children. Choosing the
 * page already shown calls the adapter's updatePosition instead of super, and currentItemView
 * looks up the adapter's viewList at currentItem.
 */
package net.ku.sm.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import net.ku.sm.activity.SwipeViewPagerAdapter

class SwipeViewPager(context: Context, attrs: AttributeSet?=null): ViewPager(context, attrs) {
    private var mIsSwipeable = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (mIsSwipeable) {
            super.onTouchEvent(ev)
        } else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (mIsSwipeable) {
            super.onInterceptTouchEvent(ev)
        } else false
    }
    fun setSwipeable(isSwipeable: Boolean) {
        mIsSwipeable = isSwipeable
    }
    /**
     * The unchecked cast means the adapter must be a SwipeViewPagerAdapter when the current page
     * is chosen again.
     */
    override fun setCurrentItem(item: Int) {
        // 이미 현재 항목이면 어댑터에 위치 갱신을 맡긴다
        if (currentItem == item && adapter != null) {
            (adapter as SwipeViewPagerAdapter).updatePosition(item)
        } else super.setCurrentItem(item)
    }
    /** 현재 표시되는 페이지 객체를 가져옵니다. */
    val currentItemView: View? get() {
        var v: View? = null
        (adapter as? SwipeViewPagerAdapter)?.run {
            v = viewList?.getOrNull(currentItem)
        }
        return v
    }
}
