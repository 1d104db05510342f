/*
 * Shows two tabbed record pages in a swipeable pager: page 0 is a PrivateBeautyRecordContent built
 * with type 14 and page 1 one built with type 15. Tab clicks and page swipes both go through
 * changeSelectType, which highlights the active tab label. Clicks also move the pager, and swipes
 * pick the type, so tabs and pages stay in step either way. The back button reports to the hosting
 * context when it implements ViewContract. Reconnect and maintenance events go only to the page on
 * screen.
 */
package net.ku.sm.activity.view.privateBeautyRecord

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.ViewContract
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect

const val OneWeek = 2//第一週查的代號

const val TwoWeek = 3//第二週查的代號

class PrivateBeautyRecord : ConstraintLayout , ViewDataChange {
    private val imgBackBg: AppCompatImageView by findView(R.id.sm_img_back_bg)
    private val imgBack: AppCompatImageView by findView(R.id.sm_img_back)
    private var selectType = 14 // 14 = get-point record, 15 = use-point record

    private val tvGetPointRecord: TextView by findView(R.id.sm_tv_get_point_record)
    private val tvUsePointRecord: TextView by findView(R.id.sm_tv_use_point_record)
    private val swipeViewPager: SwipeViewPager by findView(R.id.swipeViewPager)

    /**
     * Stays null when the context is not a ViewContract, and then the back click does nothing.
     */
    private var viewListener: ViewContract?  = null

    constructor(context: Context) : super(context) {
        if (context is ViewContract) {
            viewListener = context
        }

        // Inflated before the setup calls below, since they reach the layout's child views.
        View.inflate(context, R.layout.sm_layout_private_beauty_record, this)
        initViewPager()
        setViw()
        // Matches the pager's starting page 0, so the first tab is highlighted at start.
        changeSelectType(14)
    }

    private fun initViewPager() {
        val pages = arrayOf(
            PrivateBeautyRecordContent(context, 14),
            PrivateBeautyRecordContent(context, 15)
        ).asList()

        with(swipeViewPager) {
            // Keeps both pages attached, so switching tabs does not rebuild either page.
            offscreenPageLimit = 2
            adapter = SwipeViewPagerAdapter(pages)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                // Maps position 0 to 14 and 1 to 15, with any other position falling back to 14.
                override fun onPageSelected(position: Int) {
                    (adapter as SwipeViewPagerAdapter).updatePosition(position)
                    val selectType = when (position) {
                        0 -> 14
                        1 -> 15
                        else -> 14
                    }
                    changeSelectType(selectType)
                }

            })
        }
    }

    private fun setViw() {
        tvGetPointRecord.setOnClickListener {
            changeSelectType(14)
            // If this changes the page, onPageSelected runs changeSelectType again with the same
            // value, which only reapplies the same styles.
            swipeViewPager.setCurrentItem(0)
        }

        tvUsePointRecord.setOnClickListener {
            changeSelectType(15)
            swipeViewPager.setCurrentItem(1)
        }

        imgBackBg.addTouchAlphaEffect(imgBack)

        imgBackBg.setOnClickListener {
            viewListener?.onBack()
        }
    }

    /**
     * A type other than 14 or 15 is stored but leaves both tab styles unchanged.
     */
    private fun changeSelectType(type: Int) {
        selectType = type
        when (selectType) {
            14 -> {
                tvGetPointRecord.apply {
                    typeface = Typeface.DEFAULT_BOLD
                    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_404040))
                }
                tvUsePointRecord.apply {
                    typeface = Typeface.DEFAULT
                    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_black))
                }
            }
            15 -> {
                tvGetPointRecord.apply {
                    typeface = Typeface.DEFAULT
                    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_black))
                }

                tvUsePointRecord.apply {
                    typeface = Typeface.DEFAULT_BOLD
                    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_404040))
                }
            }
        }
    }

    /**
     * Intentionally empty, so data changes are not passed on to the pages.
     */
    override fun onDataChange() {}

    /**
     * Only the visible page is told; the other page receives nothing until it is shown and a later
     * event arrives.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        (swipeViewPager.currentItemView as? ViewDataChange)?.reconnect(fromCloseAll)
    }

    override fun maintain() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintain()
    }

    override fun maintainOver() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintainOver()
    }
}
