/*
 * Shows the lobby's beauty live-room list as a two-column grid under a banner, with a language
 * picker and pull-to-refresh. Requests (FirstBHM, CBHM, CstBHM) go out through Repo, and their
 * FirstMResp replies land in doFirstM, which caches the rooms and refreshes the grid. UI changes
 * are not applied at once: doFirstM, updateBanner and the AddHall push handler each add a Runnable
 * to updateEvent, and updateDataView drains that queue on the UI thread. While the pager is being
 * swiped away (stopUpdate) the queue is held until onPageIdle, unless a call passes forceUpdate.
 * Leaving the page, reconnecting or starting a new fetch clears the queue, so stale updates are
 * dropped.
 */
package net.ku.sm.activity.view

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.LinkedList
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.beauty.BeautyAdapter
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.dialog.SelectDialog
import net.ku.sm.service.Callback
import net.ku.sm.service.ProgramMode
import net.ku.sm.service.ProgramType
import net.ku.sm.service.UserLocatePage
import net.ku.sm.service.push.AddHall
import net.ku.sm.service.req.CBHM
import net.ku.sm.service.req.CstBHM
import net.ku.sm.service.req.FirstBHM
import net.ku.sm.service.req.MetaData
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.ui.LiveMainNavigationBar
import net.ku.sm.ui.ShadowImageView
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.banner.NewBanner
import net.ku.sm.util.SelectDataManager
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.LiveLang

class BeautyView : SwipeViewPagerContentLayout, ViewDataChange, TouchBgContract {

    /**
     * Set in init only when the hosting context implements ViewContract; every use is null-safe,
     * so without it navigation, the action lock and the refresh group are skipped.
     */
    private var viewListener: ViewContract? = null
    /**
     * Becomes true after the first reply that actually replaced the list; from then on, replies
     * with updatePage false only toggle the refresh hint instead of redrawing.
     */
    private var hasFirstData = false
    /**
     * Cleared by delayEnableSelectLang for a short window so a tap on the language label is
     * ignored right after the page is left.
     */
    private var isEnableSelectLang = true
    /**
     * True from onPageUnSelected until onPageIdle; while true, queued UI updates wait unless the
     * caller forces them.
     */
    private var stopUpdate = false
    private var selectLang: LiveLang = LiveLang.All
    /**
     * FIFO of pending UI updates, filled by doFirstM, updateBanner, registeredEvent and
     * onPageDragging, and drained only by updateDataView.
     */
    private val updateEvent = LinkedList<Runnable>()

    private val liveAdapter: BeautyAdapter = BeautyAdapter(true)
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noMcGroup: Group
    private lateinit var nsvMainBeauty: NestedScrollView
    private lateinit var rvLive: RecyclerView
    private lateinit var tvSelectType: TextView
    private lateinit var ivTypeArrow: AppCompatImageView
    private lateinit var tvBeautyTitle: TextView
    private lateinit var banner: NewBanner
    private lateinit var changeBg: ShadowImageView
    private val selectDialog: SelectDialog<LiveLang>
    private lateinit var liveLayoutManager: RecyclerView.LayoutManager
    /**
     * Spacing in pixels from BeautyViewWidthByPercent3Closure2, computed once on first use and
     * shared by the banner top margin and both grid item gaps.
     */
    private val widthByPercent3: Int by lazy(BeautyViewWidthByPercent3Closure2(this))

    /**
     * Re-applies the current progress-indicator offsets to the swipe layout, but leaves it alone
     * while a refresh is running.
     */
    private val checkSwipeRunnable = Runnable {
        if (swipeRefreshLayout.isRefreshing) return@Runnable
        swipeRefreshLayout.setProgressViewOffset(
            false,
            swipeRefreshLayout.progressViewStartOffset,
            swipeRefreshLayout.progressViewEndOffset
        )
    }

    /**
     * Order matters: index 0 is LiveLang.All, which init selects by default, and doFirstM finds
     * the selected entry by matching the language type.
     */
    private fun getDefaultSelectList(): List<SelectDataManager.SelectData<LiveLang>> {
        return listOf(
            SelectDataManager.SelectData(context.getString(LiveLang.All.langName), LiveLang.All),
            SelectDataManager.SelectData(context.getString(LiveLang.TW.langName), LiveLang.TW),
            SelectDataManager.SelectData(context.getString(LiveLang.VN.langName), LiveLang.VN),
            SelectDataManager.SelectData(context.getString(LiveLang.TH.langName), LiveLang.TH),
            SelectDataManager.SelectData(context.getString(LiveLang.ID.langName), LiveLang.ID)
        )
    }

    private fun initView() {
        tvSelectType = findViewById(R.id.sm_tv_select_type)
        banner = findViewById(R.id.sm_banner)
        nsvMainBeauty = findViewById(R.id.sm_nsv_main_beauty)
        rvLive = findViewById(R.id.sm_rv_live)
        swipeRefreshLayout = findViewById(R.id.sm_swipe_refresh_layout)
        noMcGroup = findViewById(R.id.sm_no_mc_group)
        changeBg = findViewById(R.id.sm_change_bg)
        ivTypeArrow = findViewById(R.id.sm_iv_type_arrow)
        tvBeautyTitle = findViewById(R.id.sm_tv_beauty_title)
    }

    private fun initBanner() {
        // Replaces only the top margin with the shared spacing, so the banner keeps the same gap
        // as the grid items below it.
        banner.layoutParams = (banner.layoutParams as ConstraintLayout.LayoutParams).apply {
            setMargins(0, widthByPercent3, 0, 0)
        }
        banner.notifyBannerSetChange()
    }

    private fun initRvLive() {
        // Two columns; the item decoration gets the same spacing horizontally and vertically.
        liveLayoutManager = GridLayoutManager(rvLive.context, 2)
        rvLive.apply {
            setHasFixedSize(true)
            layoutManager = liveLayoutManager
            adapter = liveAdapter
            addItemDecoration(
                BeautyItemDecoration(widthByPercent3, widthByPercent3).apply {
                    passFirstGroup = true
                }
            )
        }
        liveAdapter.setOnItemClickListener(object : BeautyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>) {
                // Taps are ignored unless the activity's current page is this view, so a click
                // that arrives during a page change does nothing.
                if ((this@BeautyView.context as LiveActivity).currentView !is BeautyView)
                    return
                if (!SmApp.isBeautyRoomPagerEnable) {
                    // With the room pager off, only the tapped room is passed on as a one-item
                    // list, together with its position in the full list.
                    viewListener?.changeToBeautyFull(
                        "LIVE_INDEX_BEAUTY_ROOM",
                        position,
                        listOf(dataList[position]),
                        functionAfterChange = BeautyViewInitRvLiveOnItemClickClosure2x1(this@BeautyView)
                    )
                } else {
                    // Rooms without a liveId are not opened. For the rest, a non-null schT.main
                    // marks the room as beauty, and isLive == 1 both opens the room directly and
                    // forces the first-load display.
                    dataList[position].liveId?.let { liveId ->
                        viewListener?.changeToViewByLiveId(
                            liveId,
                            dataList[position].preview,
                            dataList[position].liveName,
                            isBeauty = dataList[position].schT?.main != null,
                            directBeautyRoom = dataList[position].isLive == 1,
                            forceShowFirstLoad = dataList[position].isLive == 1,
                            functionAfterChange = BeautyViewInitRvLiveOnItemClickClosure2x2x1x1(this@BeautyView)
                        )
                    }
                }

            }
        })
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    init {
        // The dialog is built before the layout is inflated. Its callbacks use tvSelectType and
        // ivTypeArrow, which initView assigns later in this init, so they only work once the user
        // opens the dialog.
        selectDialog = SelectDialog<LiveLang>(context).apply {
            setTitle(resources.getString(R.string.sm_select_dialog_select_languages_title))
            setFocusable(false)
            this.setListener(object : SelectDialog.OnItemClickListener<LiveLang> {
                override fun onClick(
                    position: Int,
                    data: SelectDataManager.SelectData<LiveLang>,
                    getData: Boolean
                ) {
                    // A pick updates the label and the stored language and releases the action
                    // lock; it fetches new data only when the dialog reports getData.
                    tvSelectType.text = data.name
                    selectLang = data.data
                    viewListener?.setActionLock(false)
                    if (getData) callCBHM()
                }
            })
            // Resets the arrow however the dialog closes, whether by a pick, a background touch or
            // a page change.
            setOnDismissListener { ivTypeArrow.isSelected = false }
            itemGravity = Gravity.CENTER
        }

        if (context is ViewContract) viewListener = context as ViewContract

        // Inflation must come before initView, because every lateinit view reference is looked up
        // in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.sm_main_beauty_layout, this)
        initView()
        initBanner()
        initRvLive()

        swipeRefreshLayout.setOnRefreshListener {
            getRsData(updatePage = true)
        }
        ContextCompat.getDrawable(context, R.drawable.sm_icon_mic_gray)?.let {
            // The icon is a 16dp square moved 2dp to the left, using system display metrics. At
            // density 2 this gives left = -4 and radius = 32, so the bounds are (-4, 0, 28, 32).
            val left = -TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                Resources.getSystem().displayMetrics
            ).toInt()
            val radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                Resources.getSystem().displayMetrics
            ).toInt()
            it.setBounds(left, 0, radius + left, radius)
            tvBeautyTitle.setCompoundDrawables(
                it, null, null, null
            )
        }
        tvSelectType.setOnClickListener {
            // A tap opens the dialog only when viewListener exists and reports the action lock as
            // off; isActionLock == false is false for a null listener. A second tap closes the
            // dialog.
            if (!isEnableSelectLang) return@setOnClickListener
            if (selectDialog.isShowing)
                selectDialog.dismiss()
            else if (viewListener?.isActionLock == false)
                selectDialog.show()
        }
        // Only gives press feedback by dimming the label and arrow; returning false lets the click
        // listener above still get the tap.
        tvSelectType.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tvSelectType.setTextColor(
                        ContextCompat.getColor(
                            tvSelectType.context,
                            R.color.sm_color_80707070
                        )
                    )
                    ivTypeArrow.alpha = 0.6f
                }

                MotionEvent.ACTION_UP -> {
                    tvSelectType.setTextColor(
                        ContextCompat.getColor(tvSelectType.context, R.color.sm_color_black)
                    )
                    ivTypeArrow.alpha = 1.0f
                }

                MotionEvent.ACTION_CANCEL -> {
                    tvSelectType.setTextColor(
                        ContextCompat.getColor(tvSelectType.context, R.color.sm_color_black)
                    )
                    ivTypeArrow.alpha = 1.0f
                    // A cancelled touch, for example one taken over by a parent scroll or pager,
                    // also closes an open dialog and releases the lock.
                    if (selectDialog.isShowing) {
                        viewListener?.setActionLock(false)
                        selectDialog.dismiss()
                    }
                }
            }
            false
        }

        // Fills the picker with the five languages and selects index 0 (All).
        selectDialog.updateDataList(getDefaultSelectList(), 0, true)

        changeBg.setImageResource(R.drawable.sm_beauty_default_change_bg)
        // Touch feedback for the background image comes from the two BeautyViewClosure4 handlers;
        // a click fetches the list again for the current language through CBHM.
        changeBg.touchChangeSetting(BeautyViewClosure4x1(changeBg), BeautyViewClosure4x2(changeBg))
        changeBg.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(view: View) {
                callCBHM()
            }
        }))
        // First load: forceUpdate applies the result even if a page swipe has set stopUpdate, and
        // keepL is 0 here instead of the default 1.
        getRsData(forceUpdate = true, keepL = 0, updatePage = true)
    }

    /**
     * Blocks the language picker, then turns it back on after delayTime ms (200 by default)
     * through a posted message.
     */
    internal fun delayEnableSelectLang(delayTime: Long = 200L) {
        isEnableSelectLang = false
        postDelayed({ isEnableSelectLang = true }, delayTime)
    }

    fun getRsData(
        forceUpdate: Boolean = false,
        keepL: Int = 1,
        scrollToTop: Boolean = true,
        updatePage: Boolean,
        selectLang: LiveLang = this.selectLang
    ) {
        // Clearing first drops UI updates queued for an earlier fetch, so only this reply and the
        // banner refresh below are applied.
        updateEvent.clear()
        val rs = Repo.rs(
            FirstBHM(
                selectLang.type,
                keepL
            )
        ).meta(MetaData(UserLocatePage.Lobby, ProgramMode.Live, ProgramType.None))
        rs.sendPRs(
            rs.action,
            Callback.create(
                FirstMResp::class.java,
                this,
                { resp -> doFirstM(resp, forceUpdate, scrollToTop, updatePage, selectLang) },
                timeout = rs.timeout,
                timeoutCb = rs.timeoutCb,
                sendFailCb = rs.sendFailCb
            )
        )
        // Queues the banner refresh at once, without waiting for the reply; with reset it becomes
        // updatePage.
        updateBanner(forceUpdate, updatePage)
    }

    private fun callCBHM() {
        // Asks for the list in the stored language with no MetaData. The reply is handled as a
        // page update that keeps the scroll position and does not force past stopUpdate.
        val rs = Repo.rs(CBHM(selectLang.type))
        rs.sendPRs(
            rs.action,
            Callback.create(
                FirstMResp::class.java,
                this,
                { resp -> doFirstM(resp, false, false, true, selectLang) },
                timeout = rs.timeout,
                timeoutCb = rs.timeoutCb,
                sendFailCb = rs.sendFailCb
            )
        )
    }

    private fun doFirstM(
        resp: FirstMResp?,
        forceUpdate: Boolean,
        scrollToTop: Boolean,
        updatePage: Boolean,
        selectLang: LiveLang
    ) {
        // All work on the reply goes through the queue. When a null response is drained, it only
        // ends the refresh spinner.
        updateEvent.add {
            swipeRefreshLayout.isRefreshing = false
            if (resp == null) return@add
            // After the first load, a background reply that is not a page update leaves the grid
            // unchanged: it compares the online rooms with the adapter's and shows the refresh
            // group only when they differ.
            if (hasFirstData && !updatePage) {
                val diff = resp.checkOnlineDataChange(liveAdapter.getTempOnlineRoom())
                viewListener?.groupRefresh?.visibility = if (diff) View.VISIBLE else View.GONE
                return@add
            }
            hasFirstData = true

            // 更新快取
            SmCache.put(FirstMResp::class.java, 3, resp)
            // Each room is also cached by its liveId; rooms with a null id all share key 0, so the
            // last one written wins.
            resp.data.forEach {
                SmCache.put(WsData.RoomDataItem::class.java, it.liveId ?: 0, it)
            }
            // The dialog selection follows the language the request was made with; indexOfFirst
            // gives -1 when no entry matches, and that is passed on unchanged.
            val pos = selectDialog.getDataList().indexOfFirst { selectLang.type == it.data.type }
            selectDialog.updateSelect(pos, false)
            updateRvLive(scrollToTop)
            if (updatePage) {
                viewListener?.collapseLobbyTitle()
            }

        }
        // The update stays queued while the page is being swiped, and onPageIdle runs it later.
        if (stopUpdate && !forceUpdate) return
        updateDataView()
    }

    private fun registeredEvent() {
        val push = Repo.rs()
        // New-hall pushes are handled only while the Beauty tab is the current item; they show the
        // refresh group instead of reloading the list.
        val onAddHall: (AddHall?) -> Unit = {
            (context as? LiveActivity)?.also { activity ->
                if (!activity.isCurrentItem(LiveMainNavigationBar.ClickPosition.Beauty))
                    return@also
                updateEvent.add {
                    viewListener?.groupRefresh?.visibility = VISIBLE
                }
                if (stopUpdate) return@also
                updateDataView()
            }
        }
        // Registered from onAttachedToWindow; the handler is wrapped by
        // BeautyViewRegisteredEventInlinedOnEventClosure and chained with then to a step that gets
        // the Repo instance.
        Callback.create(
            AddHall::class.java,
            this,
            BeautyViewRegisteredEventInlinedOnEventClosure(onAddHall)
        ).then(BeautyViewRegisteredEventInlinedOnEventClosure2(push))
    }

    private fun updateRvLive(scrollToTop: Boolean) {
        // Any pending refresh hint is hidden, since the grid is about to show current data.
        viewListener?.groupRefresh?.visibility = View.GONE
        // Reads the cached response with key 3, the same number doFirstM stores under, and sorts
        // its rooms with a comparator built from that response. With no cached entry the list is
        // empty and the no-room group is shown.
        val resp = SmCache.liveData(3)
        val dataList =
            resp?.let { it.data.sortedWith(BeautyViewClosure(it)) } ?: emptyList()
        liveAdapter.update(
            dataList,
            selectLang
        )
        noMcGroup.visibility =
            if (dataList.isEmpty()) VISIBLE else GONE
        if (scrollToTop)
            // Posted so the scroll happens after the adapter change has been laid out.
            nsvMainBeauty.post { nsvMainBeauty.scrollTo(0, 0) }
    }

    fun updateBanner(
        forceUpdate: Boolean,
        reset: Boolean
    ) {
        updateEvent.add {
            // When the banner refresh changes its visibility while the dialog is open, the dialog
            // is closed and the action lock released, because the content above it has moved.
            val tempVisibility = banner.visibility
            banner.updateDataList(reset)
            if (tempVisibility != banner.visibility && selectDialog.isShowing) {
                viewListener?.setActionLock(false)
                selectDialog.dismiss()
            }
        }
        if (stopUpdate && !forceUpdate) return
        updateDataView()
    }

    /**
     * Change notifications may come off the main thread, so the fetch is started on the UI thread.
     * It is a background refresh (updatePage false), which after the first load only toggles the
     * refresh hint.
     */
    override fun onDataChange() {
        (context as LiveActivity).runOnUiThread {
            getRsData(
                forceUpdate = false, updatePage = false
            )
        }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        updateEvent.clear()
        // Always asks for LiveLang.All, with 1 after a close-all and 2 otherwise. Only the
        // close-all case sends MetaData and waits for a reply; the other case sends without a
        // callback.
        Repo.rs(
            CstBHM(
                LiveLang.All.type,
                if (fromCloseAll) 1 else 2
            )
        ).apply {
            if (fromCloseAll) {
                val rs = meta(
                    MetaData(
                        UserLocatePage.Lobby,
                        ProgramMode.Live,
                        ProgramType.None
                    )
                )
                rs.sendPRs(
                    rs.action,
                    Callback.create(
                        FirstMResp::class.java,
                        this@BeautyView,
                        { resp ->
                            doFirstM(resp, false, false, false, LiveLang.All)
                        },
                        timeout = rs.timeout,
                        timeoutCb = rs.timeoutCb,
                        sendFailCb = rs.sendFailCb
                    )
                )
            } else {
                sendNoCallBack()
            }
        }
    }

    private fun closeAll() {
        // The lock is released only if the dialog was open; dismiss is called either way.
        if (selectDialog.isShowing) {
            viewListener?.setActionLock(false)
        }
        selectDialog.dismiss()
    }

    override fun maintain() {
        nsvMainBeauty.scrollTo(0, 0)
        closeAll()
    }

    override fun maintainOver() {
        // After maintenance the list is fetched again in the stored language, keeping the scroll
        // position.
        getRsData(
            forceUpdate = false,
            scrollToTop = false,
            updatePage = true,
            selectLang = selectLang
        )
        closeAll()
    }

    override fun onPageSelected() {
        (context as? LiveActivity)?.takeIf { it.currentView is BeautyView }?.also {
            getRsData(forceUpdate = false, updatePage = true)
            closeAll()
        }
    }

    override fun onPageUnSelected() {
        delayEnableSelectLang()
        // Holds further queued updates and drops pending ones; the scroll reset goes through the
        // UI thread because this may be called from elsewhere.
        stopUpdate = true
        updateEvent.clear()
        (context as LiveActivity).runOnUiThread {
            nsvMainBeauty.stopNestedScroll()
            nsvMainBeauty.scrollTo(0, 0)
        }
    }

    override fun onPageDragging() {
        // If the refresh hint is showing when a drag starts, it is swapped for a queued full
        // reload, which runs when the pager settles in onPageIdle.
        viewListener?.apply {
            groupRefresh?.also { group ->
                if (group.visibility == View.VISIBLE) {
                    updateEvent.add {
                        getRsData(forceUpdate = false, updatePage = true)
                    }
                    group.visibility = View.GONE
                }
            }
        }
        if (selectDialog.isShowing) {
            viewListener?.setActionLock(false)
            selectDialog.dismiss()
        }
    }

    override fun onPageIdle() {
        // Releases the hold set by onPageUnSelected and applies everything queued during the
        // swipe.
        stopUpdate = false
        updateDataView()
    }

    override fun updateCurrentView() {
        onDataChange()
    }

    override fun stopCurrentView() {
        // Drops pending UI updates and halts any nested scroll in progress; stopUpdate is not
        // changed.
        updateEvent.clear()
        (context as? Activity)?.runOnUiThread {
            nsvMainBeauty.stopNestedScroll()
        }
    }

    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        // 判斷 BeautyView 點到背景
        if (!selectDialog.isShowing) return

        // The touch counts as background if it falls outside this view or outside the language
        // label. In practice, any touch except one on the label closes the open dialog; for
        // example, a touch below the label inside the view has y greater than the label's bottom,
        // which closes it.
        val selectTypeWindow = tvSelectType.getViewPosInWindow()
        val beautyViewWindow = this.getViewPosInWindow()
        val isClickOnBackground =
            when {
                x > beautyViewWindow.right || x < beautyViewWindow.left -> true
                y > beautyViewWindow.bottom || y < beautyViewWindow.top -> true
                x > selectTypeWindow.right || x < selectTypeWindow.left -> true
                y > selectTypeWindow.bottom || y < selectTypeWindow.top -> true
                else -> false
            }

        if (isClickOnBackground) {
            viewListener?.setActionLock(false)
            selectDialog.dismiss()
        }

    }

    override fun clickOnBackground(x: Float, y: Float) {
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The AddHall push handler is registered again each time the view is attached.
        registeredEvent()
    }

    /**
     * Removing before posting keeps at most one pending offset check, however often this is
     * called.
     */
    fun checkSwipe() {
        removeCallbacks(checkSwipeRunnable)
        post(checkSwipeRunnable)
    }
}
