/*
 * Wraps a RecyclerView and a FrameLayout overlay in a RelativeLayout; the overlay is added second,
 * so it draws above the list. Each scroll callback calls checkShowHeader, which finds the header
 * governing the first visible child. It binds a fresh view holder into the overlay when that
 * header changes, then offsets the layout as the next header approaches. currentHeaderPosition is
 * the shared state: -1 means nothing is pinned, and hideHeader resets it so the next check
 * rebinds. dispatchTouchEvent turns drags that start on the visible overlay into scrolls of the
 * inner list.
 */
package net.ku.ku.module.common.util.stickyHeader

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import kotlin.math.abs

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class StickyHeaderRecyclerView : RelativeLayout {

    /**
     * Each constructor adds the list first and the overlay second, which keeps the overlay on top
     * in drawing order.
     */
    constructor(context: Context): super(context) {
        this.addView(initRv())
        this.addView(initHeader())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.addView(initRv())
        this.addView(initHeader())
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        this.addView(initRv())
        this.addView(initHeader())
    }

    val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * Created on first use with this view's context; initRv configures it and hands it to addView.
     */
    private val mRecyclerView: RecyclerView by lazy {
        RecyclerView(context)
    }

    private val mHeader: FrameLayout by lazy {
        FrameLayout(context)
    }

    /**
     * The setter forwards to the inner list and also keeps the value here, so reads return the
     * last assignment.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
        set(value) {
            field = value
            mRecyclerView.layoutManager = field
        }
    /**
     * checkShowHeader reads the adapter back from the inner list and hides the overlay when it is
     * not a StickyHeaderAdapter.
     */
    var adapter: StickyHeaderAdapter<*>? = null
        set(value) {
            field = value
            mRecyclerView.adapter = field
        }


    /**
     * Adapter position of the header bound into the overlay, or -1 when hidden; comparing against
     * it decides whether to rebind.
     */
    var currentHeaderPosition = -1
        private set

    private fun initRv(): RecyclerView {
        mRecyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With a vertical scroll the check runs at once, and a newly bound overlay stays
                // INVISIBLE until its offset is applied. With dy 0 the check is posted to run
                // after the current pass and shows a new overlay right away.
                if (dy != 0) {
                    checkShowHeader(false)
                } else {
                    mRecyclerView.post(fun() {
                        checkShowHeader(true)
                    })
                }
            }
        })

        return mRecyclerView
    }

    private fun initHeader(): FrameLayout {
        mHeader.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Starts GONE; checkShowHeader reveals it only after a header is bound.
        mHeader.visibility = View.GONE
        return mHeader
    }

    /**
     * Returns early through hideHeader when there is no sticky adapter, no children or items, no
     * header at all, or the first child has no adapter position.
     */
    internal fun checkShowHeader(focusShow: Boolean) {
        val headerAdapter = mRecyclerView.adapter as? StickyHeaderAdapter<RecyclerView.ViewHolder?> ?: run {
            hideHeader()
            return
        }
        if (mRecyclerView.childCount < 1 || headerAdapter.itemCount < 1) {
            hideHeader()
            return
        }

        val firstHeaderPos = headerAdapter.firstHeaderPos()
        if (-1 == firstHeaderPos) {
            // no sticky

            hideHeader()
            return
        }


        val firstItem = mRecyclerView.getChildAt(0)
        var realFirstItemPosition = mRecyclerView.getChildAdapterPosition(firstItem)
        if (RecyclerView.NO_POSITION == realFirstItemPosition) {
            //not on screen

            hideHeader()
            return
        }
        // Computes the first child's bottom in window coordinates and compares running bottoms
        // with this view's top. Unless the loop index reaches firstHeaderPos, the overlay is
        // hidden.
        if (firstHeaderPos > realFirstItemPosition) {
            // the first visible item comes before the first header.

            val rvLocation = IntArray(2)
            this.getLocationInWindow(rvLocation)
            val firstItemLocation = IntArray(2)
            firstItem.getLocationInWindow(firstItemLocation)
            var holeTop = firstItemLocation[1]
            holeTop += firstItem.height
            if (holeTop >= rvLocation[1] || mRecyclerView.childCount <= realFirstItemPosition + 1) {
                hideHeader()
                return
            }

            // walk the following children until the first header position is reached
            var exposedItem = false
            // For example, with the first child at position 0 and firstHeaderPos 2: i=1 adds child
            // 1's height, and if the sum is still above this view's top, i=2 reaches the header
            // and marks it exposed.
            for (i in (realFirstItemPosition + 1) until mRecyclerView.childCount) {
                if (i >= firstHeaderPos) {
                    realFirstItemPosition = i
                    exposedItem = true
                    break
                }

                val item = mRecyclerView.getChildAt(i) ?: break

                holeTop += item.height
                if (holeTop < rvLocation[1]) {
                    continue
                }

                break
            }

            if (!exposedItem) {
                hideHeader()
                return
            }
        }


        // Saved before either branch overwrites currentHeaderPosition, so a header change can be
        // detected.
        val previousHeaderPosition = currentHeaderPosition
        // A header sitting flush at top 0 already occupies the overlay's place, so nothing is
        // pinned.
        if (headerAdapter.isHeader(realFirstItemPosition)) {
            val vh = mRecyclerView.findViewHolderForAdapterPosition(realFirstItemPosition)
            if (!(vh == null) && vh.itemView.top == 0) {
                // the first item is on top, so there're nothing to show.

                hideHeader()
                return
            }

            currentHeaderPosition = realFirstItemPosition

        } else {
            // Any other item is governed by the nearest header at or before it.
            val pos = headerAdapter.getCurrentHeaderPos(realFirstItemPosition)
            if (-1 == pos) {
                //no sticky

                hideHeader()
                return
            }

            currentHeaderPosition = pos
        }

        // A holder is created and bound only when the header changes, not on every scroll frame;
        // the adapter's createViewHolder gets the overlay as parent.
        if (previousHeaderPosition != currentHeaderPosition) {
            //header changed

            val vh: RecyclerView.ViewHolder? = headerAdapter.createViewHolder(mHeader, headerAdapter.getItemViewType(currentHeaderPosition))
            headerAdapter.bindViewHolder(vh!!, currentHeaderPosition)
            // Clearing first leaves the overlay with exactly one child, which is read back below
            // through getChildAt(0).
            mHeader.removeAllViews()
            vh.itemView.visibility = View.VISIBLE
            vh.itemView.isLayoutRequested
            mHeader.addView(vh.itemView)
            mHeader.visibility = if (focusShow) View.VISIBLE else View.INVISIBLE
        }

        val headerChild: View? = mHeader.getChildAt(0)
        if (headerChild != null) {
            val action = Runnable {
                var dy = 0F
                // The offset stays 0 unless the next header is laid out with its top inside the
                // overlay's height. For example, a top of 30 against a measured height of 50 gives
                // dy -20, pushing the pinned header up as the next one arrives.
                val nextHeaderPos = headerAdapter.getNextHeaderPos(realFirstItemPosition)
                if (nextHeaderPos < headerAdapter.itemCount) {
                    val vh = mRecyclerView.findViewHolderForAdapterPosition(nextHeaderPos)
                    if (vh != null) {
                        val h = vh.itemView.top - headerChild.measuredHeight
                        if (h < 0) {
                            dy = h.toFloat()
                        }
                    }
                }

                translationY = dy
                mHeader.setVisibility(View.VISIBLE)
            }


            removeCallbacks(checkDyRunnable) // drop a pending check from a previous call

            if (headerChild.getMeasuredHeight() > 0) {  // measured
                checkDyRunnable = null
                action.run()

            } else {    // not measured yet
                checkDyRunnable = action
                post(checkDyRunnable)   // run on next loop
            }
        }
    }

    /**
     * Holds the offset action while the overlay child is unmeasured, so a later call can cancel
     * it; it is null once the action has run directly.
     */
    private var checkDyRunnable: Runnable? = null

    /**
     * Touch state set on ACTION_DOWN: currentY is the last y used for scrolling, canScroll is true
     * only when the down lands inside the visible overlay, and touchOnHeader stays true until the
     * drag passes the threshold.
     */
    private var currentY = 0F
    private var canScroll = false
    private var touchOnHeader = false
    /**
     * Always passes the event on to super, so this method adds list scrolling but never consumes
     * events itself.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                currentY = ev.y
                canScroll = false
                touchOnHeader = false

                if (mHeader.visibility == View.VISIBLE) {
                    val rvLocation = IntArray(2)
                    getLocationInWindow(rvLocation)
                    val headerLocation = IntArray(2)
                    mHeader.getLocationInWindow(headerLocation)
                    // Bounds are made relative to this view so they match ev.x and ev.y, which are
                    // in this view's coordinates.
                    val sLeft = headerLocation[0] - rvLocation[0]
                    val sRight = sLeft + mHeader.width
                    val sTop = headerLocation[1] - rvLocation[1]
                    val sBottom = sTop + mHeader.height
                    val touchX = ev.x.toInt()
                    val touchY = currentY.toInt()

                    if (sLeft <= touchX && sRight >= touchX && sTop <= touchY && sBottom >= touchY) {
                        canScroll = true
                        touchOnHeader = true
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // calculate dy
                val dy = (currentY - ev.y).toInt()
                if (canScroll) {
                    // Once the drag exceeds 10, the overlay gets a cancel so it does not treat the
                    // gesture as a tap. This move and every later move then scroll the list
                    // directly.
                    if (touchOnHeader && abs(dy) > 10) {    // fixme 10 may be get from some system variable
                        touchOnHeader = false

                        // cancel touch on header
                        val time = Date().time
                        val cancelEvent = MotionEvent.obtain(time, time+1, MotionEvent.ACTION_CANCEL, 0F, 0F, 0)
                        mHeader.dispatchTouchEvent(cancelEvent)

                        // scroll rv to let user notice a header is being dragged.
                        mRecyclerView.scrollBy(0, dy)
                        currentY = ev.y
                    } else if (!touchOnHeader){
                        mRecyclerView.scrollBy(0, dy)
                        currentY = ev.y
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Resetting currentHeaderPosition forces a rebind on the next check, even if the same header
     * returns.
     */
    fun hideHeader() {
        mHeader.visibility = View.GONE
        currentHeaderPosition = -1
    }

    /**
     * These methods forward to the private inner list.
     */
    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        mRecyclerView.addItemDecoration(decor)
    }

    fun removeItemDecoration(decor: RecyclerView.ItemDecoration) {
        mRecyclerView.removeItemDecoration(decor)
    }

    fun removeItemDecorationAt(index: Int) {
        mRecyclerView.removeItemDecorationAt(index)
    }

    fun stopScroll() {
        mRecyclerView.stopScroll()
    }

    fun scrollToPosition(position: Int) {
        mRecyclerView.scrollToPosition(position)
    }

    /**
     * Both overrides redirect scrolling to the inner list instead of scrolling this layout's own
     * content.
     */
    override fun scrollBy(x: Int, y: Int) {
        mRecyclerView.scrollBy(x, y)
    }

    override fun scrollTo(x: Int, y: Int) {
        mRecyclerView.scrollTo(x, y)
    }

    /**
     * True only when VISIBLE; an INVISIBLE overlay still waiting for its offset counts as not
     * showing.
     */
    fun headerIsShowing(): Boolean {
        return mHeader.visibility == View.VISIBLE
    }
}
