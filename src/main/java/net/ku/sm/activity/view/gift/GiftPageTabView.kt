/*
 * Implements a gift-page tab bar: it inflates a layout holding a slider, an end spacer and a
 * background view that stands in when the slider is hidden, and feeds tab rows to SliderHelper,
 * which binds them through GiftPageTabViewClosure2. Callers set colours and icons with setResData
 * and tabs with updateData. updateData copies the list, and updateView pushes it to the helper,
 * keeps or resets the selected id, reports it through Listener.onTabClick and schedules a one-shot
 * pre-draw task that shows or hides the slider. The closures read and write the internal fields
 * directly, so those fields are shared state. Rows stay unstyled until styleData is set.
 */
package net.ku.sm.activity.view.gift

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.setCornerRadiiExt
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

/**
 * Same value that updateTabView compares tab ids against to choose the single drawables over the
 * mix ones.
 */
internal const val SINGLE_GIFT_GC_ID = "1"

class GiftPageTabView : ConstraintLayout {
    /**
     * Corner radius in pixels for a selected tab, from the system display metrics; for example,
     * 10dp at density 3 gives 30px.
     */
    private val itemRadius = run {
        val displayMetrics = Resources.getSystem().displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, displayMetrics)
    }

    /**
     * Used for both radii passed to setCornerRadiiExt on the background shown while the slider is
     * hidden.
     */
    private val backgroundRadius = resources.getDimension(R.dimen.sm_room_gift_view_bg_radius)

    /**
     * Padding between tab text and its icon: 3dp truncated to whole pixels, so 7.875 at density
     * 2.625 becomes 7.
     */
    private val drawableP = run {
        val displayMetrics = Resources.getSystem().displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, displayMetrics).toInt()
    }

    /**
     * Icon width and height in pixels, 15dp truncated the same way.
     */
    private val drawableSize = run {
        val displayMetrics = Resources.getSystem().displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, displayMetrics).toInt()
    }

    private val root: ConstraintLayout
    internal val sliderView: SmSliderView
    internal val vBgOnHideSliderView: View
    internal val vEndSpace: View

    private val sliderHelper: SliderHelper<TabData, ViewHolder>

    /**
     * Starts at 0, so the first layout with a nonzero height fires onHeightChanged.
     */
    private var lastHeight: Int = 0
    /**
     * Replaced whole by updateData; the row binder divides the row width by its size.
     */
    internal var alTabData = arrayListOf<TabData>()
    /**
     * An empty string means no selection; updateView keeps this id if the new list still holds it.
     */
    private var currentSelectedId = ""
    internal var listener: Listener? = null
    internal var styleData: StyleData? = null
    /**
     * The slider shows only when there are more tabs than this, so a single tab hides it.
     */
    private val hideSliderViewByTabCount = 1
    /**
     * Stays false until the first pre-draw run, which forces that run to apply visibility and
     * notify the listener even without a change.
     */
    internal var isInit: Boolean = false
    /**
     * Seeded from the slider's inflated visibility and compared against isShowHeader before each
     * draw.
     */
    internal var lastIsShowHeader: Boolean

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.sm_layout_page_tab, this)
        root = findViewById(R.id.sm_root)
        sliderView = findViewById(R.id.sm_slider_view)
        vBgOnHideSliderView = findViewById(R.id.sm_v_bg_on_hide_tab)
        vEndSpace = findViewById(R.id.sm_v_space)
        lastIsShowHeader = sliderView.visibility == View.VISIBLE

        // Global layout fires on every layout pass; the height check limits the callback to real
        // changes.
        viewTreeObserver.addOnGlobalLayoutListener {
            if (height != lastHeight) {
                lastHeight = height
                listener?.onHeightChanged()
            }
        }

        // Built last, after the child views are found, because the row binder reads them through
        // this view.
        sliderHelper = SliderHelper(sliderView, GiftPageTabViewClosure2(this))
    }

    /**
     * Selects a tab in the current list: records its id, notifies the listener, then moves the
     * helper's selection. Row clicks, setTabIndex and updateView all go through here.
     */
    internal fun changePageViewOnly(data: TabData) {
        currentSelectedId = data.id
        listener?.onTabClick(data.id)
        sliderHelper.updateSelect(data)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setResData(data: StyleData) {
        // copy() is shallow, so the drawables stay shared with the caller.
        styleData = data.copy()
        vBgOnHideSliderView.setBackgroundColor(data.selectedBgColor)
        updateBackground()
    }

    fun updateData(data: ArrayList<TabData>) {
        // Deep copy through a JSON round trip; keeps the given list if that fails
        val json = try {
            gson.toJson(data)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            ""
        }
        val copiedData: ArrayList<TabData>? = try {
            // The TypeToken subclass carries the generic type, so Gson rebuilds TabData objects
            // and not plain maps.
            gson.fromJson(json.toValidJson(true), GiftPageTabViewUpdateDataInlinedDeepCopyDefaultClosure().type)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            null
        }
        // If either step fails, the caller's own list is kept, so later edits to it show through.
        alTabData = copiedData ?: data
        updateView()
    }

    /**
     * Does nothing until setResData has run. The slider and the spacer share one drawable.
     */
    private fun updateBackground() {
        styleData?.also { curStyleData ->
            val bgDrawable = GradientDrawable().apply {
                setColor(curStyleData.unselectedBgColor)
            }
            sliderView.background = bgDrawable
            vEndSpace.background = bgDrawable
            vBgOnHideSliderView.background = GradientDrawable().apply {
                setColor(curStyleData.selectedBgColor)
                setCornerRadiiExt(backgroundRadius, backgroundRadius)
            }
        }
    }

    private fun updateView() {
        // The helper gets the new list before any selection is applied to it.
        sliderHelper.updateDataList(alTabData)

        var isContainsCurrent = false
        // No break: if the id appears twice, the listener is notified once for each match.
        alTabData.forEach {
            if (it.id == currentSelectedId) {
                changePageViewOnly(it)
                isContainsCurrent = true
            }
        }

        // Example: with "3" selected and new ids "1","2", the selection becomes "1" and
        // onTabClick("1") fires. This branch does not call updateSelect.
        if (!isContainsCurrent) {
            currentSelectedId = if (alTabData.isNotEmpty()) alTabData[0].id else ""
            listener?.onTabClick(currentSelectedId)
        }
        OneShotPreDrawListener.add(this, GiftPageTabViewUpdateViewInlinedDoOnPreDrawClosure(this, this))
    }

    /**
     * True only with two or more tabs.
     */
    fun isShowHeader() = alTabData.size > hideSliderViewByTabCount

    internal fun updateTabView(tvName: TextView, bg: View, styleData: StyleData?, isSelected: Boolean, tabData: TabData) {
        styleData ?: return
        // Runs for each bound row, so the shared backgrounds are rebuilt on every bind.
        updateBackground()
        bg.background = GradientDrawable().apply {
            setColor(if (isSelected) styleData.selectedBgColor else styleData.unselectedBgColor)
            if (!isSelected) {
                setCornerRadiiExt(0F, 0F)
            } else {
                setCornerRadiiExt(itemRadius, itemRadius)
            }
        }
        // Only unselected tabs get touch feedback; a selected tab's touch listener is cleared.
        if (!isSelected) {
            bg.addTouchAlphaEffect(tvName)
        } else {
            bg.setOnTouchListener(null)
        }
        tvName.setTextColor(if (isSelected) styleData.selectedTextColor else styleData.unselectedTextColor)

        // Id "1" takes the single icons; any other id takes the mix icons.
        val drawable = if (tabData.id == "1") {
            if (isSelected) styleData.selectedSingleDrawable else styleData.unselectedSingleDrawable
        } else {
            if (isSelected) styleData.selectedMixDrawable else styleData.unselectedMixDrawable
        }
        tvName.setDrawable(drawableSize, drawableSize, drawable, 0)
        tvName.compoundDrawablePadding = drawableP
    }

    fun setTabIndex(index: Int) {
        // An out-of-range index throws inside runCatching and is ignored; for example, index 5
        // with 3 tabs does nothing.
        runCatching { alTabData[index] }.getOrNull()?.also { changePageViewOnly(it) }
    }

    /**
     * Gson serialises this for the copy in updateData; name may be null.
     */
    data class TabData(val id: String, val name: String?)

    interface Listener {
        fun onHeightChanged()
        fun onTabClick(id: String)
        fun onIsShowTabHeaderChanged(isShow: Boolean)
    }

    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTabName: TextView = itemView.findViewById(R.id.sm_tv_page_tab)
        val vBg: View = itemView.findViewById(R.id.sm_v_page_tab_bg)
    }

    data class StyleData(
        val selectedBgColor: Int,
        val unselectedBgColor: Int,
        val selectedTextColor: Int,
        val unselectedTextColor: Int,
        val selectedSingleDrawable: Drawable?,
        val unselectedSingleDrawable: Drawable?,
        val selectedMixDrawable: Drawable?,
        val unselectedMixDrawable: Drawable?
    )
}
