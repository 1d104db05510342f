/*
 * Builds and binds the tabs of a LiveMainNavigationBar slider, one per ClickPosition, each a
 * centered TextView inside a ConstraintLayout. On bind it records the selected tab and sets the
 * bottom line, text, menu style, padding and minimum width, and it makes clicks change page unless
 * the LiveActivity is action-locked. A width estimate from measureText (text width, text and
 * layout padding, and the icon for an unselected Activity tab) decides whether the show button
 * appears and how far scrollToSelect scrolls. The size, padding and text paint fields are read
 * from resources once, when the object is constructed.
 */
package net.ku.sm.ui

import android.content.res.Resources
import android.graphics.Paint
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.ui.LiveMainNavigationBar.ClickPosition
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.getLocale
import net.ku.sm.util.style.SMMainMenuDynamicStyle
import net.ku.sm.value.SMLocale

class LiveMainNavigationBarInitViewClosure2(private val navBar: LiveMainNavigationBar, private val size: Int) : SliderListener<ClickPosition, LiveMainNavigationBar.ViewHolder> {
    /**
     * Space for tabs: screen width minus twice size, where size is also each item's height. For
     * example, a 1080 px screen with size 120 gives 840.
     */
    private val maxW = navBar.context.resources.displayMetrics.widthPixels - size * 2
    private val textLeftAndRightP = navBar.context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_left_and_right_padding)
    private val textTopAndBottomP = navBar.context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_top_and_bottom_padding)
    private val layoutP = navBar.context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_layout_padding)
    private val ts = navBar.context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_size)
    /**
     * Uses the same pixel text size as the TextViews, so the measured widths match the rendered
     * text.
     */
    private var textPaint = TextPaint().apply { textSize = ts }
    private val iconSize = navBar.smMainMenuStyle.prefixIconSize
    /**
     * 2dp in the system density; it serves as the compound drawable padding and is added to the
     * width of an unselected Activity tab.
     */
    private val drawableP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()

    override fun onBindViewHolder(vh: LiveMainNavigationBar.ViewHolder, data: ClickPosition, isSelect: Boolean) {
        if (isSelect) {
            navBar.selectType = data
        }

        if (isSelect) {
            when (data) {
                // For Sport and Show the bottom line is shown in a posted runnable, so it runs
                // after the current bind on the UI thread. Any other selected tab hides the line
                // immediately.
                ClickPosition.Sport, ClickPosition.Show -> navBar.post { navBar.bottomLine.visibility = View.VISIBLE }
                else -> navBar.bottomLine.visibility = View.GONE
            }
        }

        val c = data
        Paint().apply { textSize = ts }
        // When the helper can expand, each tab is as wide as its own measurement, and a selected
        // Activity tab leaves out the icon. Otherwise the space is split evenly: maxW 840 with 4
        // tabs gives each tab 210.
        vh.layout.minWidth = if (navBar.sliderHelper.canExpand()) {
            measureText(c, isSelect).toInt()
        } else {
            maxW / navBar.sliderHelper.dataList.size
        }

        vh.tv.apply {
            text = getText(c)
            this.isSelected = isSelect
            isClickable = false

            val menuStyle = getMenuStyle(c)
            // Applies the per-tab style to both the TextView and its container.
            navBar.smMainMenuStyle.setViewByType(this, menuStyle, vh.layout)
            val isCn = SMLocale.getEnum(context.getLocale()).run { this == SMLocale.TW || this == SMLocale.CN }
            // An unselected Activity tab in a TW or CN locale gets zero horizontal padding. Its
            // touch listener restores normal padding while this holder's layout is pressed and
            // sets zero again on release. When the tab is selected, the listener is cleared and
            // normal padding is used.
            if (c == ClickPosition.Activity && isCn) {
                if (!this.isSelected) {
                    paddingSettingForHaveIcon(this)
                    navBar.smMainMenuStyle.setTouchListener(object : SMMainMenuDynamicStyle.OnTouchEvent {
                        override fun onTouchDown(v: View) {
                            if (vh.layout == v) {
                                normalPaddingSetting(this@apply)
                            }
                        }

                        override fun onTouchUp(v: View) {
                            if (vh.layout == v) {
                                paddingSettingForHaveIcon(this@apply)
                            }
                        }
                    })
                } else {
                    navBar.smMainMenuStyle.setTouchListener(null)
                    normalPaddingSetting(this)
                }
            } else {
                normalPaddingSetting(this)
            }
        }

        // Assumes the view's context is a LiveActivity. While isActionLock is set, clicks are
        // ignored.
        vh.layout.setOnClickListener { if ((it.context as LiveActivity).isActionLock) return@setOnClickListener else navBar.changePage(c, true) }
    }

    private fun normalPaddingSetting(view: TextView) {
        view.setPadding(textLeftAndRightP, textTopAndBottomP, textLeftAndRightP, textTopAndBottomP)
    }

    private fun paddingSettingForHaveIcon(view: TextView) {
        view.setPadding(0, textTopAndBottomP, 0, textTopAndBottomP)
    }

    /**
     * Beauty uses the first style, Activity the third, and every other tab the second.
     */
    private fun getMenuStyle(data: ClickPosition): SMMainMenuDynamicStyle.EType {
        val type = when (data) {
            ClickPosition.Sport -> SMMainMenuDynamicStyle.EType.SecondStyle
            ClickPosition.Show -> SMMainMenuDynamicStyle.EType.SecondStyle
            ClickPosition.Activity -> SMMainMenuDynamicStyle.EType.ThirdStyle
            ClickPosition.Beauty -> SMMainMenuDynamicStyle.EType.FirstStyle
            else -> SMMainMenuDynamicStyle.EType.SecondStyle
        }
        return type
    }

    /**
     * The TextView is constrained to all four parent edges, so it stays centered in a layout that
     * wraps its width and has a fixed height of size.
     */
    override fun onCreateViewHolder(parent: ViewGroup): LiveMainNavigationBar.ViewHolder {
        val tv = TextView(parent.context)
        tv.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        (tv.layoutParams as ConstraintLayout.LayoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        (tv.layoutParams as ConstraintLayout.LayoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        (tv.layoutParams as ConstraintLayout.LayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        (tv.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        tv.setBackgroundColor(ContextCompat.getColor(tv.context, R.color.sm_color_white))
        tv.gravity = Gravity.CENTER
        tv.setPadding(textLeftAndRightP, textTopAndBottomP, textLeftAndRightP, textTopAndBottomP)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
        tv.compoundDrawablePadding = drawableP
        tv.setTextColor(ContextCompat.getColor(tv.context, R.color.sm_color_tone_first_foreground))

        val layout = ConstraintLayout(parent.context)
        layout.layoutParams = RecyclerView.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, size)
        layout.addView(tv)

        return LiveMainNavigationBar.ViewHolder(tv, layout)
    }

    /**
     * In CN and TW locales the button is always hidden. Otherwise unselected widths are summed,
     * and true is returned as soon as the total passes maxW: widths 300, 300, 300 against 840
     * return true at the third tab. An empty list returns false.
     */
    override fun isShowBtnVisible(dataList: List<ClickPosition>): Boolean {

        when (SMLocale.getEnum(navBar.context.getLocale())) {
            SMLocale.CN, SMLocale.TW -> return false
            else -> {}
        }

        var width = 0f
        dataList.forEach {
            width += measureText(it)
            if (maxW < width) {
                return true
            }
        }
        return false
    }

    override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
        bg.addTouchAlphaEffect(listOf(bg, img))
    }

    override fun scrollToSelect(rv: RecyclerView, dataList: List<ClickPosition>, position: Int) {
        // Stops any fling first, so the offset computed from the current positions stays valid
        // while scrolling.
        rv.stopScroll()
        val currentFVIPosition = (rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
        if (currentFVIPosition > -1) {
            // Starts from the first visible item's current x and adds or subtracts the measured
            // widths of the tabs in between. With x = -50 and two tabs of 200 and 210 before the
            // target, the offset is 360, which brings the target's left edge to the start.
            var offset = rv.findViewHolderForAdapterPosition(currentFVIPosition)?.itemView?.x ?: 0f
            if (currentFVIPosition > position) {
                for (i in position until currentFVIPosition) {
                    val c = dataList[i]
                    offset -= measureText(c)
                }
            } else if (currentFVIPosition < position) {
                for (i in currentFVIPosition until position) {
                    val c = dataList[i]
                    offset += measureText(c)
                }
            }
            rv.scrollBy(offset.toInt(), 0)
        } else {
            // This path is taken when the layout manager is not a LinearLayoutManager or no item
            // is visible.
            rv.scrollToPosition(position)
        }
    }

    private fun measureText(c: ClickPosition, isSelected: Boolean = false): Float {
        // Example: text 100 px, textLeftAndRightP 16 and layoutP 8 give 100 + 32 + 16 = 148. An
        // unselected Activity tab adds drawableP + iconSize.
        return (if (ClickPosition.Activity == c && !isSelected) drawableP + iconSize else 0) + textPaint.measureText(getText(c)) + textLeftAndRightP * 2 + layoutP * 2
    }

    private fun getText(data: ClickPosition): String {
        val text = when (data) {
            ClickPosition.Sport -> R.string.sm_main_title_sport
            ClickPosition.Show -> R.string.sm_main_title_show
            ClickPosition.Activity -> R.string.sm_main_title_activity
            ClickPosition.Beauty -> R.string.sm_main_title_beauty
            else -> return ""
        }
        return navBar.context.getString(text)
    }
}
