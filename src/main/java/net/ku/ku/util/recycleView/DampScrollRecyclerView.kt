package net.ku.ku.util.recycleView

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R

/**
 * A RecyclerView that translates itself when dragged past its top or bottom, then animates back.
 * The states run Idle, then OverScrolling, then BounceBack, then Idle again.
 */
class DampScrollRecyclerView : RecyclerView, View.OnTouchListener {

    // mRecyclerView is RecyclerView ,call attach() will touched it's (ie: on the Dragging or Swiping action when across the boundaries)
    // out of bounds movement
    private val mRecyclerView: DampScrollRecyclerView = this

    // define if is dragging state
    private lateinit var mCurrentState: IDecoratorState
    private lateinit var mIdleState: IdleState
    private lateinit var mOverScrollingState: OverScrollingState
    internal lateinit var mBounceBackState: BounceBackState


    // out of bounds movement data
    private var moveCoefficient = 0f     // 阻力係數, 越小滑動要拉更久
    private var dampCoefficient = 0f
    private var mVelocity: Float = 0.toFloat()
    private val MAX_BOUNCE_BACK_DURATION_MS = 800
    private val MIN_BOUNCE_BACK_DURATION_MS = 200
    private val mStartAttr =
        OverScrollStartAttributes()                     // Start Over Scroll Attributes
    private var mStartPoint = StartPoint(0f, 0f)


    interface ScrollingListener {
        fun scrolling(offY: Float, isTouchCancel: Boolean)
        fun overScroll(offset: Int, currentTranslationY: Float, defaultFunc: () -> Unit)
        fun sizeChange()
    }

    private lateinit var mScrollingListener: ScrollingListener

    fun scrollingListener(listener: ScrollingListener) {
        mScrollingListener = listener

    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        obtainStyledAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        obtainStyledAttributes(context, attrs)
    }

    /**
     * Reads specified attributes from Xml file.
     */
    private fun obtainStyledAttributes(context: Context, attrs: AttributeSet?) {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.DampScrollRecyclerView)

        // With 1.8, an 18 px finger move translates the view by 10 px.
        moveCoefficient = array.getFloat(R.styleable.DampScrollRecyclerView_moveCoefficient, 1.8f)
        // This should be negative so that positive velocities give a positive slowdown time.
        dampCoefficient = array.getFloat(R.styleable.DampScrollRecyclerView_dampCoefficient, -2f)
        array.recycle()
        initState()
    }

    private fun initState() {
        mIdleState = IdleState()
        mCurrentState = mIdleState
        mOverScrollingState = OverScrollingState()
        mBounceBackState = BounceBackState()
        attach()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 記錄手指按下的初始座標
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN is recorded here because onTouch handles only MOVE, UP and CANCEL, and
            // mIsPull and the up-direction both measure from this point.
            mStartPoint.x = ev.rawX
            mStartPoint.y = ev.rawY
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The listener is told of every release before the state handles it.
                // scrollingListener must be set before any touch, scroll or size change, because
                // the field is lateinit.
                mScrollingListener.scrolling(0f, true)
                return mCurrentState.handleUpTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> return mCurrentState.handleMoveTouchEvent(event)
        }


        return false
    }


    private fun isInAbsoluteStart(): Boolean {
        return !mRecyclerView.canScrollVertically(-1)
    }

    private fun isInAbsoluteEnd(): Boolean {
        // 這裡要看清楚到底是用內部的 Touch 還是 外部的 Touch
        val layoutManager = layoutManager as GridLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // 最後一個item 在整個的之中
        // The end counts only when the last item is visible and no further downward scroll is
        // possible.
        return lastVisibleItemPosition >= layoutManager.itemCount - 1 && !mRecyclerView.canScrollVertically(
                1
            )
    }

    private fun translateView(targetView: View, translateY: Float) {
        targetView.translationY = translateY
    }

    private fun translateViewAndEvent(targetView: View, translateY: Float, ev: MotionEvent) {
        targetView.translationY = translateY
        val bias = translateY - ev.getY(0)
        ev.offsetLocation(0f, bias)
    }


    fun resetViewTranslation() {   // 重置 TranslationY
        mRecyclerView.translationY = 0f
    }

    fun MotionAttributes.isOverScroll(): Boolean {   // 標準回彈
        // An over-scroll counts when the drag exceeds a third of the height or the speed exceeds
        // 3.5 px per ms. On a 900 px view that is beyond 300 px.
        return Math.abs(mAbsOffset) > mRecyclerView.height / 3 || Math.abs(mVelocity) > 3.5
    }


    /**
     * The current state is switched before the new state's entry hook runs. A transition the hook
     * triggers, such as an animation ending, is then not overwritten afterward.
     */
    internal fun issueStateTransition(targetState: IDecoratorState) {
        val fromState = mCurrentState
        mCurrentState = targetState
        mCurrentState.handleTransitionAnim(fromState)
    }


    private fun initAnimationAttributes(
        targetView: View,
        animationAttributes: AnimationAttributes
    ) {
        animationAttributes.mProperty = TRANSLATION_Y
        animationAttributes.mAbsOffset = targetView.translationY
        animationAttributes.mMaxOffset = targetView.height.toFloat()
    }


    /**
     * @return false means "Keep accumulating motion attributes by caller"
     */
    // 先決條件
    fun initMotionAttributes(
        targetView: View,
        motionAttributes: MotionAttributes,
        ev: MotionEvent?
    ): Boolean {
        // History data means accumulated motion attributes from last onTouch ACTION_MOVE event to current ACTION_MOVE event

        if (ev == null || ev.historySize == 0) {
            return false   // 沒有歷史資料, 不進行
        }
        // The delta is measured from the oldest sample batched into this event. An event with no
        // history is skipped by the caller.
        val offsetY = ev.getY(0) - ev.getHistoricalY(0, 0)
        val offsetX = ev.getX(0) - ev.getHistoricalX(0, 0)

        // Mostly horizontal moves are ignored.
        if (Math.abs(offsetY) < Math.abs(offsetX)) {
            return false
        }

        motionAttributes.mAbsOffset = targetView.translationY
        motionAttributes.mDeltaOffset = offsetY   // 與上一個歷史點的 Y 位移
        // Direction comes from the whole drag since ACTION_DOWN, not from this step's delta.
        motionAttributes.mIsPull = ev.rawY - mStartPoint.y > 0

        return true
    }

    fun attach() {
        mRecyclerView.setOnTouchListener(this)
        // Edge glow is turned off because the translation takes its place.
        mRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER  // 不允许过度滚动
    }

    fun detach() {
        mRecyclerView.setOnTouchListener(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (::mCurrentState.isInitialized) {
            attach()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detach()
    }


    inner class IdleState : IDecoratorState {

        private val mMoveAttr = MotionAttributes()

        override fun handleMoveTouchEvent(ev: MotionEvent?): Boolean {
            if (ev == null) {
                return false
            }
            // 基本滑動距離 不然不進行
            if (initMotionAttributes(mRecyclerView, mMoveAttr, ev)) {

                // touch 方向  , true = 手機下拉, false = 手機上推
                if ((isInAbsoluteStart() && mMoveAttr.mIsPull) || (isInAbsoluteEnd() && !mMoveAttr.mIsPull)
                ) {
                    // The pointer id is kept so that a change of finger can be detected while
                    // over-scrolling.
                    mStartAttr.mPointerId = ev.getPointerId(0)
                    mStartAttr.mAbsOffset = mMoveAttr.mAbsOffset
                    mStartAttr.mIsStartPull = mMoveAttr.mIsPull

                    // Transition to OverScrolling State
                    issueStateTransition(mOverScrollingState)

                    // Delegate to current state to handle
                    // Add the same motion attributes which has been calculated in current motion handler method
                    return mOverScrollingState.handleMoveTouchEvent(ev)
                }
            }
            return false
        }

        override fun handleUpTouchEvent(ev: MotionEvent?): Boolean {
            return false
        }

        override fun handleTransitionAnim(fromState: IDecoratorState) {
            // Do nothing
        }
    }


    inner class OverScrollingState : IDecoratorState {

        /**
         * This copies moveCoefficient when the state is built. initState builds it after the XML
         * values are read, so later changes to moveCoefficient do not reach it.
         */
        private val mTouchDragRatio = moveCoefficient
        private val mMoveAttr = MotionAttributes()

        override fun handleMoveTouchEvent(ev: MotionEvent?): Boolean {
            val startAttr = mStartAttr
            // If the first pointer changed, for example after a second finger, the view bounces
            // back and the event is consumed.
            if (ev == null || startAttr.mPointerId != ev.getPointerId(0)) {
                // while the pointer index that triggered OverScrolling changed (for example second finger touch screen)
                // the Over-Scroll process need to be "RESET manually",or the touch event won't consume by super class
                issueStateTransition(mBounceBackState)   //  反彈
                return true
            }
            if (!initMotionAttributes(mRecyclerView, mMoveAttr, ev)) {
                // Moves that are too small or mostly horizontal are still consumed while
                // over-scrolling, so the list does not scroll under the translated view.
                return true // Assume that the touch movements will eventually exceed the slop
            }

            val adjustedDeltaOffset =
                mMoveAttr.mDeltaOffset / mTouchDragRatio  // 手指位移 / 阻力係數
            val overScrollOffsetY =
                mMoveAttr.mAbsOffset + adjustedDeltaOffset  // 超過邊界後的位移

            if (mRecyclerView.parent != null) {
                // This stops the parent from taking over the drag while the view is translated.
                mRecyclerView.parent.requestDisallowInterceptTouchEvent(true)
            }

            // 出現滑動時間
            val duration = ev.eventTime - ev.getHistoricalEventTime(0)
            // A zero interval would divide by zero, so mVelocity keeps its last value instead.
            if (duration > 0) {
                mVelocity = adjustedDeltaOffset / duration
            }

            // 邊界判斷
            if ((isInAbsoluteStart() && mMoveAttr.mIsPull) || (isInAbsoluteEnd() && !mMoveAttr.mIsPull)
            ) {

                mScrollingListener.scrolling(adjustedDeltaOffset, false)
                translateView(mRecyclerView, overScrollOffsetY)   //  重點

            } else {
                // Once the list is no longer at the edge in the drag direction, RecyclerView
                // scrolls normally. The state stays OverScrolling.
                return false // Delegate to super class
            }
            return true
        }

        override fun handleUpTouchEvent(ev: MotionEvent?): Boolean {
            /*
            *
            * ACTION_UP  引發 BounceBack Animation action
            * ACTION_CANCEL
            * */

            if (ev == null) {
                return false // Delegate to super class
            }


            // The finger ending below ACTION_DOWN gives -1, above gives 1, and the same height
            // gives 0.
            var direction = 0

            if (ev.rawY > mStartPoint.y) {
                direction = -1
            } else if (ev.rawY < mStartPoint.y) {
                direction = 1
            }

            if (mMoveAttr.isOverScroll() && direction != 0) {
                if ((isInAbsoluteStart() || isInAbsoluteEnd())
                ) {

                    // The listener decides what happens next. The bounce-back starts only when it
                    // calls the supplied function, so the view stays translated until then.
                    mScrollingListener.overScroll(
                        direction,
                        mMoveAttr.mAbsOffset
                    ) { issueStateTransition(mBounceBackState) }

                    return true  //  中斷
                }

                issueStateTransition(mBounceBackState)   //  反彈吧
            } else { // Back to normal status directly
                issueStateTransition(mBounceBackState)
                return false
            }

            return false // Delegate to super class

        }

        override fun handleTransitionAnim(fromState: IDecoratorState) {
        }


    }


    inner class BounceBackState : IDecoratorState, Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

        private val mBounceBackInterpolator: Interpolator = DecelerateInterpolator()
        /**
         * This captures dampCoefficient once, when initState builds the state, in the same way.
         */
        private val mDecelerateFactor = dampCoefficient
        private val mDoubleDecelerateFactor = dampCoefficient * 2f
        private val mAnimAttributes = AnimationAttributes()
        val view: View = mRecyclerView

        override fun onAnimationStart(animation: Animator) {}

        /**
         * Returns to idle once the whole animation, or the single animator, finishes.
         */
        override fun onAnimationEnd(animation: Animator) {
            issueStateTransition(mIdleState)   // 閒置
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationUpdate(animation: ValueAnimator) {

        }

        override fun handleTransitionAnim(fromState: IDecoratorState) {
            val animator = createAnimator()
            animator.addListener(this)
            animator.start()
        }

        override fun handleMoveTouchEvent(ev: MotionEvent?): Boolean {

            // While animating, all moves are consumed, so the list cannot scroll under the
            // animation.
            return true // Intercept all touch events when State is BounceBack
        }

        override fun handleUpTouchEvent(ev: MotionEvent?): Boolean {

            return true // Intercept all touch events when State is BounceBack
        }

        private fun createAnimator(): Animator {
            val view = view
            // 亂動這邊會怪怪的!!
            initAnimationAttributes(view, mAnimAttributes)

            // Non velocity or over scrolling to following pull direction
            // 沒有 velocity 或者過度滾動，继续拉伸方向

            if (mVelocity == 0f || mVelocity < 0 && mStartAttr.mIsStartPull || mVelocity > 0 && !mStartAttr.mIsStartPull) {
                return createBounceBackAnimator(mAnimAttributes.mAbsOffset)
            }
            // Slowdown time is -v / dampCoefficient, with v in px per ms. With v = 4 and the
            // default -2, it lasts 2 ms, and the overshoot on the next line is -16 / -4 = 4 px
            // past the current translation.
            var deceleratingDuration = (0 - mVelocity) / mDecelerateFactor  // 減速持續時間
            // This clamps to 0 ms because an animator rejects a negative duration.
            deceleratingDuration = if (deceleratingDuration < 0) 0f else deceleratingDuration

            // Normally at here the deceleratingDuration won't be negative due to just a very low computing precision. But
            // a negative duration is not allowed, fall back to "zero" ms.

            val overScrollMaxOffsetY = -mVelocity * mVelocity / mDoubleDecelerateFactor
            val deceleratingEndLocation = overScrollMaxOffsetY + mAnimAttributes.mAbsOffset
            val slowdownAnimator =
                createSlowdownAnimator(view, deceleratingDuration.toInt(), deceleratingEndLocation)
            val bounceBackAnimator = createBounceBackAnimator(deceleratingEndLocation)
            val animatorSet = AnimatorSet()
            // Slowdown runs first, then bounce-back starts from where slowdown ended.
            animatorSet.playSequentially(slowdownAnimator, bounceBackAnimator)
            return animatorSet
        }

        private fun createSlowdownAnimator(
            targetView: View,
            slowdownDuration: Int,
            slowdownEndOffset: Float
        ): ObjectAnimator {
            val objectAnimator = ObjectAnimator.ofFloat(
                targetView,
                mAnimAttributes.mProperty,
                slowdownEndOffset
            )
            objectAnimator.duration = slowdownDuration.toLong()
            objectAnimator.setInterpolator(mBounceBackInterpolator)
            objectAnimator.addUpdateListener(this)
            return objectAnimator
        }

        private fun createBounceBackAnimator(startOffset: Float): ObjectAnimator {

            val maxOffset = mAnimAttributes.mMaxOffset
            // Bounce time scales with the distance as a fraction of the view height. For example,
            // 300 px on a 1200 px view gives 300 / 1200 * 800 = 200 ms.
            val calculationDuration = (Math.abs(startOffset) / maxOffset * MAX_BOUNCE_BACK_DURATION_MS).toInt()

            // The view returns to the translation it had when over-scroll began, not necessarily
            // to 0.
            val objectAnimator = ObjectAnimator.ofFloat(
                view,
                mAnimAttributes.mProperty,
                mStartAttr.mAbsOffset
            )
            // At least 200 ms, so short distances do not snap back.
            objectAnimator.duration = Math.max(calculationDuration, MIN_BOUNCE_BACK_DURATION_MS)
                .toLong()
            objectAnimator.setInterpolator(mBounceBackInterpolator)
            objectAnimator.addUpdateListener(this)

            return objectAnimator
        }
    }


    override fun onScrolled(dx: Int, dy: Int) {

        // dx: x 軸的位移量
        // dy: y 軸的位移量

        super.onScrolled(dx, dy)
        // The sign is flipped. Content scrolling up (dy > 0) is reported as a negative offset,
        // matching the drag offsets.
        mScrollingListener.scrolling(-dy.toFloat(), false)


    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mScrollingListener.sizeChange()
    }


    ///////////////////////////////////////////// Type defs///////////////////////////////////////////////////////////

    interface IDecoratorState {

        // >>> true means has intercept the current event by this method,avoid delegating current event to super class
        // >>> true 意味着已經攔截了當前事件的方法，避免當前事件委託給超級類
        // >>> false means doesn't want to intercept current event by this method, delegate to super class
        // >>> false 意味着不想用這種方法截取當前事件，請委託給超級類
        fun handleMoveTouchEvent(ev: MotionEvent?): Boolean  // 摸有拉動畫面的狀態

        fun handleUpTouchEvent(ev: MotionEvent?): Boolean    // 移動後回復

        fun handleTransitionAnim(fromState: IDecoratorState)

    }


    data class StartPoint(var x: Float, var y: Float)

    /**
     * Mutable class
     */
    class OverScrollStartAttributes {  // touch 狀態

        var mPointerId: Int = 0  // 手指id

        var mAbsOffset: Float = 0f    // 絕定 offset, 與邊界絕定位移量.
        var mIsStartPull: Boolean = false  // 手機下拉
    }

    class AnimationAttributes {
        var mProperty: Property<View, Float>? =
            null  // 動畫作用的屬性

        var mAbsOffset: Float = 0f   // 絕對位移

        var mMaxOffset: Float = 0f    // 最大位移
    }

    class MotionAttributes {
        var mAbsOffset: Float = 0f   // 目前的 translationY

        var mIsPull: Boolean = false  // 下拉
        var mDeltaOffset: Float = 0f    // 與上一個歷史點的 Y 位移
    }
}
