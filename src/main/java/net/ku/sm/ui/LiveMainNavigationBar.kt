/*
 * Hosts a horizontal tab slider of page types, a back arrow and a search button that swaps the
 * slider for a text field. Tabs are ClickPosition values held by SliderHelper. Choosing a tab
 * stores selectType, moves the slider highlight and reports to the ItemClickListener. Search is a
 * two-step toggle: the first tap opens the field and hides the slider, and the second tap or the
 * keyboard's search action submits the text and restores the slider. Page changes and search both
 * check LiveActivity.currentView, so the view's context must be a LiveActivity or the casts throw.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.BeautyView
import net.ku.sm.activity.view.LikeBeautyView
import net.ku.sm.activity.view.LiveSearchView
import net.ku.sm.activity.view.rank.RankView
import net.ku.sm.activity.view.schedule.ScheduleView
import net.ku.sm.activity.view.show.ShowView
import net.ku.sm.activity.view.showActivity.ShowActivityView
import net.ku.sm.activity.view.sport.SportView
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.closeCopyPasteMenu
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.openSoftKeyboard
import net.ku.sm.util.style.SMMainMenuDynamicStyle

class LiveMainNavigationBar : ConstraintLayout {

    /**
     * Tab identifiers. The tab lists built here only ever contain Activity, Beauty, Sport and
     * Show, never Search.
     */
    enum class ClickPosition {
        Activity,
        Beauty,
        Sport,
        Show,
        Search
    }

    /**
     * Pairs a tab's label with its root layout, which becomes the RecyclerView item view.
     */
    class ViewHolder(val tv: TextView, val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    /**
     * onItemSearch and onItemClick default to doing nothing; onItemBack and onClickSearch must be
     * implemented.
     */
    interface ItemClickListener {
        fun onItemBack(context: Context)

        fun onItemSearch(text: String) {}

        fun onItemClick(position: ClickPosition, focusChange: Boolean) {}

        fun onClickSearch()
    }

    internal val smMainMenuStyle = SMMainMenuDynamicStyle<TextView>(context)
    /**
     * Last chosen tab. While it is null, loadSelectView does nothing and getSelectPosition falls
     * back to 0.
     */
    internal var selectType: ClickPosition? = null
    private var listener: ItemClickListener? = null

    internal lateinit var bottomLine: View
    private lateinit var topSlider: SmSliderView
    private lateinit var imgArrowBg: AppCompatImageView
    private lateinit var imgArrow: AppCompatImageView
    private lateinit var imgSearch: AppCompatImageView
    private lateinit var edtSearch: AppCompatEditText
    /**
     * Owns the tab list and the selection. It is assigned in initView, so any access before
     * construction finishes throws UninitializedPropertyAccessException.
     */
    internal lateinit var sliderHelper: SliderHelper<ClickPosition, ViewHolder>

    /**
     * Every constructor inflates the layout before initView, because initView finds its child
     * views by id.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_navigtion_bar, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_navigtion_bar, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_navigtion_bar, this)
        initView()
    }

    private fun initView() {
        topSlider = findViewById(R.id.sm_top_slider)
        imgArrowBg = findViewById(R.id.imgArrowBg)
        imgArrow = findViewById(R.id.imgArrow)
        edtSearch = findViewById(R.id.edtSearch)
        imgSearch = findViewById(R.id.imgSearch)
        bottomLine = findViewById(R.id.sm_v_bottom_line)
        // Swallow taps on the bar itself
        setOnClickListener { }

        // Slider buttons are square, each side equal to the bar height.
        val btnSize = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height)
        topSlider.setBtnVisibleSize(btnSize, btnSize)
        topSlider.enableScrollBar(false)

        val sliderListener: SliderListener<ClickPosition, ViewHolder> = LiveMainNavigationBarInitViewClosure2(this, btnSize)

        sliderHelper = SliderHelper(topSlider, sliderListener)
        // Default tabs leave out Activity; updateHeaderList(true) puts it at the front.
        val tabs = listOf(
            ClickPosition.Beauty,
            ClickPosition.Sport,
            ClickPosition.Show,
        )
        sliderHelper.updateDataList(tabs)

        imgSearch.addTouchAlphaEffect(imgSearch)
        imgSearch.setOnClickListener {
            // A tap is ignored while the current page blocks search (checkCurrentView returns
            // true) or while the activity's action lock is set.
            if (checkCurrentView() || (context as LiveActivity).isActionLock) {
                return@setOnClickListener
            }

            listener?.onClickSearch()
            // If the field is already open, the tap submits. Otherwise it opens the field, hides
            // the slider and requests focus, which raises the keyboard through the focus listener.
            if (edtSearch.isVisible) {
                actionSearch()
            } else {
                edtSearch.isVisible = true
                imgSearch.setBackgroundColor(Color.TRANSPARENT)
                hideTitle()
                edtSearch.requestFocus()
            }
        }

        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setCustomClickListener(
            ClickType(
                object : OnCustomClickListener {
                    override fun mainEvent(v: View) {
                        listener?.onItemBack(context)
                    }
                }
            )
        )

        // The keyboard follows focus, so the clearFocus call in clearFocusAndShowTitle also hides
        // it.
        edtSearch.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                v.hideSoftKeyboard()
            } else {
                v.openSoftKeyboard()
            }
        }

        // Only the search action is consumed. Returning false leaves other actions to the default
        // handling.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                actionSearch()
                true
            } else {
                false
            }
        }
        edtSearch.closeCopyPasteMenu()
    }

    fun updateHeaderList(showActivity: Boolean) {
        // 更新 TopSlider 的種類
        val tabs = if (showActivity) {
            listOf(
                ClickPosition.Activity,
                ClickPosition.Beauty,
                ClickPosition.Sport,
                ClickPosition.Show,
            )
        } else {
            listOf(
                ClickPosition.Beauty,
                ClickPosition.Sport,
                ClickPosition.Show,
            )
        }
        sliderHelper.updateDataList(tabs)
        // Changing the tabs also closes any open search.
        clearFocusAndShowTitle()

        // 滑動到被選取的位置
        val position = tabs.indexOfFirst { it == selectType }.takeIf { position -> position > -1 } ?: return
        post {
            sliderHelper.scrollToPosition(position)
        }
    }

    private fun actionSearch() {
        // Null or empty text skips the listener, but the field is still closed afterwards.
        edtSearch.text.takeIf { !it.isNullOrEmpty() }?.let {
            listener?.onItemSearch(edtSearch.text.toString())
        }
        clearFocusAndShowTitle()
    }

    /**
     * Clears the text, drops focus (hiding the keyboard), hides the field, restores the search
     * button background and brings the slider back.
     */
    fun clearFocusAndShowTitle() {
        edtSearch.text?.clear()
        edtSearch.clearFocus()
        edtSearch.isVisible = false
        imgSearch.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_background))
        showTitle()
    }

    /**
     * 切換主頁面
     */
    fun changePage(clickPosition: ClickPosition, focusChange: Boolean = false) {
        val currentView = (context as LiveActivity).currentView
        // Only runs when there is no current view or it is one of the listed pages. Otherwise
        // neither the selection nor the listener is touched. This list is wider than the one
        // checkCurrentView accepts.
        if (!(currentView == null ||
                currentView is BeautyView ||
                currentView is ShowView ||
                currentView is SportView ||
                currentView is LikeBeautyView ||
                currentView is RankView ||
                currentView is ScheduleView ||
                currentView is LiveSearchView ||
                currentView is ShowActivityView)
        ) {
            return
        }

        changePageViewOnly(clickPosition)
        listener?.onItemClick(clickPosition, focusChange)
    }

    /**
     * Moves the selection without notifying the listener.
     */
    fun changePageViewOnly(clickPosition: ClickPosition) {
        selectType = clickPosition
        sliderHelper.updateSelect(clickPosition)
    }

    /**
     * Replays the stored tab through changePage, with focusChange false.
     */
    fun loadSelectView() {
        val clickPosition = selectType ?: return
        changePage(clickPosition)
    }

    /**
     * Index of the selected tab in the current list, or 0 when there is none.
     */
    fun getSelectPosition(): Int = sliderHelper.dataList.indexOfFirst { it == selectType }.takeIf { it > -1 } ?: 0

    /**
     * Same lookup for any tab, returning defaultValue when it is absent. For example, Activity
     * gives defaultValue whenever the list was built without it.
     */
    fun getPosition(p: ClickPosition, defaultValue: Int): Int = sliderHelper.dataList.indexOfFirst { it == p }.takeIf { it > -1 } ?: defaultValue

    private fun hideTitle() {
        topSlider.isGone = true
    }

    private fun showTitle() {
        // The slider is collapsed before it is shown again.
        sliderHelper.collapse()
        topSlider.isVisible = true
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun closeAll() {
        clearFocusAndShowTitle()
    }

    fun checkShowOtView(): Boolean {
        return edtSearch.isVisible
    }

    fun searchIsShow(): Boolean {
        // Acts as a back handler: it closes an open search and reports true so the caller can stop
        // there.
        return if (edtSearch.isVisible) {
            clearFocusAndShowTitle()
            true
        } else {
            false
        }
    }

    fun checkTitleExpand(): Boolean {
        return sliderHelper.isExpand()
    }

    /**
     * True means search is blocked. A null currentView counts as blocked here, although changePage
     * accepts null. LikeBeautyView, RankView, ScheduleView and LiveSearchView also block search.
     */
    fun checkCurrentView(): Boolean = when ((context as LiveActivity).currentView) {
        is BeautyView,
        is ShowView,
        is SportView,
        is ShowActivityView,
            -> false
        else -> true
    }

    /**
     * Reads the helper's current tab list each time it is accessed.
     */
    val tabList: List<ClickPosition> get() = sliderHelper.dataList

    fun isSearching() = edtSearch.isVisible
}
