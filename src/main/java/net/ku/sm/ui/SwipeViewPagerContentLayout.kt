package net.ku.sm.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Base for pages in a SwipeViewPager; subclasses must handle selection, dragging and background
 * touches, while the idle and refresh hooks default to doing nothing.
 */
abstract class SwipeViewPagerContentLayout(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0): ConstraintLayout(context, attrs, defStyleAttr) {
    /** 페이지 선택 */
    abstract fun onPageSelected()
    /** 페이지 선택 해제*/
    abstract fun onPageUnSelected()
    /** 페이지가 드래그 시작 */
    abstract fun onPageDragging()
    /** 페이지 유휴 상태 */
    open fun onPageIdle() {}
    /** 페이지 유휴 상태로 인한 선택 해제 */
    open fun unSelectedByPageIdle() {}
    /** 지금 보는 페이지를 정지하다. */
    open fun stopCurrentView() {}
    /** 지금 보는 페이지가 갱신 필요하다.*/
    open fun updateCurrentView() {}
    /** 배경 터치 시작 이벤트 MotionEvent.ACTION_DOWN */
    abstract fun touchDownOnBackgroundAtPosition(x: Float, y: Float)
    /** 배경 빈 곳 클릭 */
    abstract fun clickOnBackgroundAtPosition(x: Float, y: Float)
}
