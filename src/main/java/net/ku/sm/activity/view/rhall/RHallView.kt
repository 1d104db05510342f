/*
 * Builds the hall page in code: a top slider row holding a horizontal sports list and a square
 * toggle button, the content list below it, and an empty-state icon and text centred beneath the
 * slider. Every fetch goes through getRHallData, which sends an Rhall request with the current
 * type, the selected sport and the bound room. The response is not applied directly: it is wrapped
 * as a runnable in updateEvent. updateDataView drains that queue on the Activity's UI thread, but
 * only while stopUpdate is false or the caller forces it, so a page that is swiped away holds no
 * stale work and catches up when it is selected or idle again.
 */
package net.ku.sm.activity.view.rhall

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.LinkedList
import net.ku.sm.R
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateRhall
import net.ku.sm.service.req.Rhall
import net.ku.sm.service.resp.RHallResp
import net.ku.sm.service.resp.UpdateRhallResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.json.fromJsonOrNull
import net.ku.sm.value.Sport

/**
 * Sent as the hall type in the Rhall request; only this type shows the slider and applies menu
 * updates.
 */
const val SPORT_TYPE  : Int = 1

/**
 * Makes the content list a two-column grid and picks the beauty empty-state text.
 */
const val BEAUTY_TYPE : Int = 3

/**
 * A page of the room's bottom pager listing the live halls of one type (SPORT_TYPE or
 * BEAUTY_TYPE) from ws "rhall". The sport page has a slider of the sports in the menu; its button
 * switches the slider between one scrolling row and a grid of all of them. An UpdateRhall push
 * brings a new menu and reloads the list.
 */
class RHallView @JvmOverloads constructor(context: Context, val currentType: Int = SPORT_TYPE) :
    SwipeViewPagerContentLayout(context) {

    /**
     * Each view is built once, on first use, by its closure with a generated id, so the constraint
     * layout params below can reference it.
     */
    private val sliderLayout by lazy(RHallViewSliderLayoutClosure2(context))
    private val rvSlider by lazy(RHallViewRvSliderClosure2(context))
    private val btnVisible by lazy(RHallViewBtnVisibleClosure2(context))
    private val rvContent by lazy(RHallViewRvContentClosure2(context))
    private val imgNoData by lazy(RHallViewImgNoDataClosure2(context))
    private val tvNoData by lazy(RHallViewTvNoDataClosure2(context))

    private val contentAdapter = RHallContentAdapter()
    /**
     * A tapped sport becomes the request filter; the slider redraws to show the new selection, and
     * the list reloads from the top.
     */
    private val sliderAdapter: RHallSliderAdapter = RHallSliderAdapter(object : RHallSliderAdapter.OnItemClickListener {
        override fun onItemClick(type: Sport, position: Int) {
            selectPt = type.type
            sliderAdapter.notifyDataSetChanged()
            getRHallData(scrollToTop = true)
        }

        // The adapter decides whether the grid toggle is needed and reports it here.
        override fun showBtnVisible(show: Boolean) {
            btnVisible.visibility = if (show) View.VISIBLE else View.GONE
        }
    })

    /**
     * Sport type sent with every request; starts as All, and updateMenu resets it to All when the
     * adapter reports no selection.
     */
    private var selectPt = Sport.All.type
    /**
     * Stays null until bindRoomId, and is sent with the request as it is.
     */
    private var roomMode: Int? = null
    private var roomId: Int? = null
    /**
     * True while the page is unselected; responses then wait in updateEvent instead of updating
     * the views.
     */
    private var stopUpdate = false
    /**
     * Pending UI updates. Each new request clears them, and so does unselecting the page, so only
     * the latest response is applied.
     */
    private val updateEvent = LinkedList<Runnable>()

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_fbfbfb))
        initRvSlider()
        initRvContent()
        initNoData()
        registerRsEvent()
    }

    private fun initRvSlider() {
        // Keeps the square button at least 1px; for example, an itemHeight of 0 gives a 1x1
        // button.
        val sliderHeight = sliderAdapter.itemHeight.coerceAtLeast(1)
        sliderLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
        }
        sliderLayout.visibility = if (currentType == SPORT_TYPE) View.VISIBLE else View.GONE
        rvSlider.apply {
            // A width of 0 with start and end constraints stretches the list across the space left
            // of the button.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                startToStart = LayoutParams.PARENT_ID
                endToStart = btnVisible.id
                topToTop = LayoutParams.PARENT_ID
            }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = sliderAdapter
        }
        btnVisible.apply {
            layoutParams = LayoutParams(sliderHeight, sliderHeight).apply {
                endToEnd = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
            }
            setImageResource(R.drawable.sm_icon_all)
            val touchDownColor = ContextCompat.getColor(context, R.color.sm_color_ebebeb)
            // The first lambda paints the touch-down colour and the second resets the background
            // to transparent.
            touchChangeSetting(RHallViewInitRvSliderClosure1x3x2(this, touchDownColor), RHallViewInitRvSliderClosure1x3x3(this))
            // Selected: every sport in a grid; not selected: one scrolling row.
            setOnClickListener {
                isSelected = !isSelected
                // The grid uses the adapter's spanCount and does not scroll vertically; the row
                // form scrolls sideways.
                rvSlider.layoutManager = if (isSelected) {
                    RHallViewGridLayoutManagerClosure(context, sliderAdapter.spanCount)
                } else {
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                }
            }
            visibility = View.GONE
        }
        sliderLayout.addView(rvSlider)
        sliderLayout.addView(btnVisible)
        addView(sliderLayout)
    }

    private fun initRvContent() {
        rvContent.apply {
            // A height of 0 between the slider's bottom and the parent's bottom fills the rest of
            // the page.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
                topToBottom = sliderLayout.id
                bottomToBottom = LayoutParams.PARENT_ID
            }
            // Beauty halls show in two columns; every other type shows a single vertical list.
            layoutManager = if (currentType == BEAUTY_TYPE) GridLayoutManager(context, 2) else LinearLayoutManager(context)
            adapter = contentAdapter
        }
        addView(rvContent)
    }

    private fun initNoData() {
        val size = resources.getDimensionPixelSize(R.dimen.sm_beauty_intro_info_no_date_data_size)
        imgNoData.apply {
            layoutParams = LayoutParams(size, size).apply {
                topToBottom = sliderLayout.id
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                // The icon and the text form a packed vertical chain, so the pair sits centred
                // between the slider and the bottom.
                bottomToTop = tvNoData.id
                verticalChainStyle = LayoutParams.CHAIN_PACKED
            }
            setImageResource(R.drawable.sm_svg_icon_gift_record)
            visibility = View.GONE
        }
        tvNoData.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topToBottom = imgNoData.id
                bottomToBottom = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            setText(if (currentType == BEAUTY_TYPE) R.string.sm_schedule_no_beauty_data else R.string.sm_schedule_no_sport_data)
            visibility = View.GONE
        }
        addView(imgNoData)
        addView(tvNoData)
    }

    /** A new menu pushed: the slider takes it and the list reloads. */
    private fun registerRsEvent() {
        Repo.rs().onEvent<UpdateRhall>(this, RHallViewRegisterRsEventInlinedOnEventClosure { event ->
            val resp = event.orgString?.fromJsonOrNull<UpdateRhallResp>() ?: return@RHallViewRegisterRsEventInlinedOnEventClosure
            // The menu update is queued and applied now only if the page is active. getRHallData
            // then clears the queue, so on a stopped page the menu comes from the next response
            // instead.
            updateEvent.add { updateMenu(resp.menu) }
            if (!stopUpdate) updateDataView()
            getRHallData()
        })
    }

    private fun updateMenu(menu: List<Int>?) {
        if (currentType != SPORT_TYPE || menu == null) return
        // All always comes first; ids that getEnum maps to null are dropped, and so is any other
        // All. For example, a menu of five ids with one unmapped id and one All gives All followed
        // by the other three sports.
        val sports = listOf(Sport.All) + menu.mapNotNull { Sport.getEnum(it) }.filter { it != Sport.All }
        sliderAdapter.updateList(sports, Sport.getEnum(selectPt))
        // Reads back the adapter's selection after the list changes, falling back to All when it
        // reports none.
        selectPt = sliderAdapter.getCurrentSelect()?.type ?: Sport.All.type
    }

    private fun getRHallData(forceUpdate: Boolean = false, scrollToTop: Boolean = false) {
        // Drops updates queued from earlier pushes or responses so they cannot overwrite the one
        // that is coming.
        updateEvent.clear()
        val rs = Repo.rs(Rhall(currentType, selectPt, roomMode, roomId))
        rs.sendPRs(rs.action, Callback.create(RHallResp::class.java, this, { resp: RHallResp? ->
            resp ?: return@create
            // All view changes go into one runnable, so the menu, the list and the empty state
            // switch together on the UI thread.
            updateEvent.add {
                updateMenu(resp.menu)
                contentAdapter.updateData(resp.data)
                val empty = resp.data.isEmpty()
                rvContent.visibility = if (empty) View.GONE else View.VISIBLE
                imgNoData.visibility = if (empty) View.VISIBLE else View.GONE
                tvNoData.visibility = if (empty) View.VISIBLE else View.GONE
                if (scrollToTop) rvContent.scrollToPosition(0)
            }
            // forceUpdate applies the result even while the page is unselected.
            if (!stopUpdate || forceUpdate) updateDataView()
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    private fun updateDataView() {
        (context as? Activity)?.runOnUiThread {
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    fun setOnRHallItemClickListener(listener: OnRHallListener) {
        contentAdapter.setOnRHallItemClickListener(listener)
    }

    /** The room being watched: marked in the list and sent with the request. */
    fun bindRoomId(mode: Int, schId: Int) {
        roomMode = mode
        roomId = schId
        contentAdapter.bindCurrentRoomId(mode, schId)
    }

    /**
     * focusUpdate is passed as forceUpdate, so callers can refresh a page that is not selected.
     */
    fun updateViewData(focusUpdate: Boolean, scrollToTop: Boolean) {
        getRHallData(focusUpdate, scrollToTop)
    }

    fun scrollToFirst() {
        rvContent.scrollToPosition(0)
    }

    /**
     * Resumes updates and fetches afresh, scrolled to the top.
     */
    override fun onPageSelected() {
        stopUpdate = false
        getRHallData(scrollToTop = true)
    }

    override fun onPageUnSelected() {
        // Queued results are discarded, so a hidden page does no view work.
        stopUpdate = true
        updateEvent.clear()
    }

    /**
     * Dragging leaves stopUpdate unchanged, so results keep applying during a drag.
     */
    override fun onPageDragging() {}

    override fun onPageIdle() {
        // Applies anything queued while updates were paused.
        stopUpdate = false
        updateDataView()
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {}

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {}
}
