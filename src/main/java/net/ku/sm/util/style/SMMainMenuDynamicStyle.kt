/*
 * Styles registered text views as menu tabs in one of three looks, driven by each view's selected
 * flag. setViewByType records a view and its style in a shared map, wires touch feedback and
 * paints it. updateViewsStateOnSelected then sets selection across every recorded view and
 * repaints each one, so views that were never registered are left untouched.
 */
package net.ku.sm.util.style

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import net.ku.sm.R
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting

class SMMainMenuDynamicStyle<T : TextView>(val context: Context) {
    enum class EType {
        FirstStyle,
        SecondStyle,
        ThirdStyle
    }

    /**
     * Registry filled by setViewByType; a view registered twice keeps only its latest style.
     */
    private val viewsMap = mutableMapOf<T, EType>()
    private val gdCornerRadius =
        context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_background_corner_radius)
    private val alphaOnTouch = 0.8F
    private val firstTypeTextViewColor =
        ContextCompat.getColor(context, R.color.sm_color_tone_second)
    private val secondTypeTextViewColor =
        ContextCompat.getColor(context, R.color.sm_color_tone_third)
    private val thirdDrawable = R.drawable.sm_icon_fire
    /**
     * Converts 18 dp using the system display metrics, not the context's; at density 2.0 this
     * gives 36 px.
     */
    private val iconSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt()

    interface OnTouchEvent {
        fun onTouchDown(v: View)
        fun onTouchUp(v: View)
    }

    private var onTouchEvent: OnTouchEvent? = null

    fun setTouchListener(onTouchEvent: OnTouchEvent?) {
        this.onTouchEvent = onTouchEvent
    }

    private fun changeViewStateOnTouch(
        tv: T,
        clickTarget: View,
        type: EType,
    ) {
        // Pressing an unselected view previews the selected look at 0.8 alpha, and releasing
        // repaints it from the real isSelected at full alpha. Pressing a selected view changes
        // nothing, though its release still reaches onTouchUp and repaints.
        clickTarget.touchChangeSetting(
            touchDown = {
                if (tv.isSelected) return@touchChangeSetting
                onTouchEvent?.onTouchDown(clickTarget)
                changeViewState(tv, type, alphaOnTouch, true)
            },
            touchUp = {
                onTouchEvent?.onTouchUp(clickTarget)
                changeViewState(tv, type)
            }
        )
    }

    /**
     * Only an unselected ThirdStyle view gets a prefix icon.
     */
    private fun getPrefixIcon(view: T, type: EType): Int? {
        return when (type) {
            EType.ThirdStyle -> {
                if (view.isSelected) null else thirdDrawable
            }
            else -> {
                null
            }
        }
    }

    val prefixIconSize
        get() = iconSize

    private fun changeViewState(
        tv: T,
        type: EType,
        alpha: Float = 1f,
        isSelect: Boolean = tv.isSelected,
    ) {
        // Clears any earlier prefix icon so that a view switching to selected doesn't keep it.
        tv.setCompoundDrawables(null, null, null, null)
        if (isSelect) {
            tv.typeface = Typeface.DEFAULT_BOLD
            tv.setTextColor(
                ContextCompat.getColor(
                    tv.context,
                    R.color.sm_color_tone_first_background
                )
            )
            tv.background = GradientDrawable().apply {
                setColor(getTextBackgroundColorResource(type))
                tv.alpha = alpha
                cornerRadius = gdCornerRadius
            }
            tv.setCompoundDrawables(null, null, null, null)
        } else {
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.sm_color_black))
            tv.typeface = Typeface.DEFAULT
            tv.background = null
            getPrefixIcon(tv, type)?.let { tv.setDrawable(iconSize, iconSize, it, 0) }
        }
    }

    private fun getTextBackgroundColorResource(type: EType): Int {
        return when (type) {
            // ThirdStyle reuses the FirstStyle background colour.
            EType.ThirdStyle -> firstTypeTextViewColor
            EType.FirstStyle -> firstTypeTextViewColor
            EType.SecondStyle -> secondTypeTextViewColor
        }
    }

    fun setViewByType(
        tv: T,
        type: EType,
        otherClickTargetView: View? = null,
    ) {
        viewsMap[tv] = type
        // Touches may come from a separate target view, but the styling always applies to tv.
        changeViewStateOnTouch(tv, otherClickTargetView ?: tv, type)
        changeViewState(tv, type)
    }

    fun updateViewsStateOnSelected(
        selectedTv: T,
    ) {
        if (viewsMap.isNotEmpty()) {
            // Only the entry identical to selectedTv becomes selected; if selectedTv was never
            // registered, every view ends up deselected.
            viewsMap.forEach { (item, type) ->
                item.isSelected = selectedTv === item
                changeViewState(item, type)
            }
        }
    }
}
