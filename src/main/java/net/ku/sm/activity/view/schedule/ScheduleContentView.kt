/*
 * A schedule page inside a swipeable pager that lists either sport or beauty live schedules, with
 * a date picker, a type filter picker and, in sport mode only, an ALL/MC sort toggle. Loading runs
 * in two steps: firstSch sends a first request, and its reply queues a Runnable in updateEvent.
 * That Runnable calls getSch, which builds the date and type lists and fills ScheduleAdapter on
 * the UI thread. Queued work runs through updateDataView unless stopUpdate is set:
 * onPageUnSelected sets the flag and empties the queue, and onPageIdle clears it and drains the
 * queue. The two select dialogs share the hosting ViewContract's action lock, which most
 * dismissals here release.
 */
package net.ku.sm.activity.view.schedule

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.data.Repo
import net.ku.sm.dialog.SelectDialog
import net.ku.sm.service.req.CstSch
import net.ku.sm.service.req.FirstSch
import net.ku.sm.service.req.FirstSchMode
import net.ku.sm.service.req.GetSch
import net.ku.sm.service.resp.FirstSchResp
import net.ku.sm.service.resp.GetSchResp
import net.ku.sm.ui.ShadowImageView
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.SelectDataManager
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.getDayOfWeek
import net.ku.sm.util.getLocale
import net.ku.sm.value.LiveLang
import net.ku.sm.value.SMLocale
import net.ku.sm.value.Sport

/**
 * setType is a FirstSchMode value fixed for the view's life; only Sport and Beauty get any data,
 * because firstSch and getSch handle no other value.
 */
class ScheduleContentView(context: Context, setType: Int) : SwipeViewPagerContentLayout(context), ViewDataChange, TouchBgContract {
    /**
     * dateListDft reads the day strings of the first reply. oriDft parses each item's full start
     * timestamp, and newDft rewrites that timestamp as hours and minutes for display.
     */
    private val dateListDft = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    private val newDft = SimpleDateFormat("HH:mm", context.getLocale())
    private val oriDft = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", context.getLocale())
    internal val currentType = setType
    /**
     * Holds the chosen day as "yyyy/MM/dd", or "" for no choice. It is sent with every FirstSch
     * and CstSch request, and setDateList replaces "" with the first listed day.
     */
    internal var selectDate = ""
    private val dateSelectDialog: SelectDialog<String> by lazy(ScheduleContentViewDateSelectDialogClosure2(context, this))
    private val typeSelectDialog: SelectDialog<Int> by lazy(ScheduleContentViewTypeSelectDialogClosure2(context, this))
    internal val scheduleAdapter by lazy { ScheduleAdapter(ScheduleContentViewScheduleAdapterClosure2x1(this, context)) }

    private lateinit var vSelectDate: Layer
    internal lateinit var tvSelectDate: TextView
    private lateinit var ivDateArrow: ImageView
    private lateinit var vSelectType: Layer
    internal lateinit var tvSelectType: TextView
    internal lateinit var tvSelectTypeVisible: TextView
    internal lateinit var ivTypeArrow: ImageView
    internal lateinit var rvSchedule: RecyclerView
    private lateinit var tvNoSchedule: TextView
    internal lateinit var noScheduleGroup: Group
    private lateinit var sortBg: ShadowImageView
    private lateinit var imgSort: AppCompatImageView
    private lateinit var tvSort: AppCompatTextView
    private lateinit var tvSortTip: RoomToastTip
    /**
     * The MC sort state. It is passed to the adapter on every clear and re-sort, and selecting,
     * unselecting, maintenance and data changes all reset it to false.
     */
    private var isSelectMC = false
    internal val sportSortMap: Map<Int, Int> by lazy(ScheduleContentViewSportSortMapClosure2)

    /**
     * While true, replies are queued in updateEvent instead of shown; only firstSch's forced mode
     * bypasses it.
     */
    private var stopUpdate = false
    /**
     * A FIFO of pending UI work, drained by updateDataView.
     */
    private val updateEvent = LinkedList<Runnable>()

    /**
     * When the context is not a ViewContract this is null. Lock calls are then skipped, and the
     * `isActionLock == false` checks in setView fail, so neither dialog can be opened.
     */
    internal var viewListener = context as? ViewContract

    init {
        // The layout must be inflated and initView run before setView, initRv and updateSort,
        // because they touch lateinit views that would throw if read unset.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_schedule_content_view, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_white))
        initView()
        when (setType) {
            // Only the sport mode shows and wires the sort toggle; in other modes those views keep
            // their layout visibility.
            FirstSchMode.Sport -> {
                initSwitchView()
                updateSort()
            }
        }

        setView()

        initRv()
        // The initial load forces display even if stopUpdate is set, and scrolls to the top.
        firstSch(true, true)
    }

    private fun initView() {
        vSelectDate = findViewById(R.id.sm_select_date)
        tvSelectDate = findViewById(R.id.sm_tv_select_date)
        ivDateArrow = findViewById(R.id.sm_iv_date_arrow)
        vSelectType = findViewById(R.id.sm_select_type)
        tvSelectType = findViewById(R.id.sm_tv_select_type)
        tvSelectTypeVisible = findViewById(R.id.sm_tv_select_type_visible)
        ivTypeArrow = findViewById(R.id.sm_iv_type_arrow)
        rvSchedule = findViewById(R.id.sm_rv_schedule)
        tvNoSchedule = findViewById(R.id.sm_tv_no_schedule)
        noScheduleGroup = findViewById(R.id.sm_no_schedule_group)
        sortBg = findViewById(R.id.sm_sort_bg)
        imgSort = findViewById(R.id.sm_img_sort)
        tvSort = findViewById(R.id.sm_tv_sort)
        // The tip's width is capped at 80% of the screen width; for example, on a 1080 px wide
        // screen that is 864 px.
        tvSortTip = findViewById(R.id.sm_tv_sort_tip)
        // 最大寬度為螢幕寬度的 80%
        tvSortTip.maxWidth = (tvSortTip.context.resources.displayMetrics.widthPixels * (80f / 100)).toInt()
        tvSortTip.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(tvSortTip.context, R.color.sm_color_cc000000))
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics)
        }
    }

    private fun initSwitchView() {
        sortBg.visibility = View.VISIBLE
        imgSort.visibility = View.VISIBLE
        tvSort.visibility = View.VISIBLE

        // A tap flips the sort mode, redraws the toggle, shows the tip for 800 ms, then re-sorts
        // the adapter for the current type filter. If no type is selected yet, the adapter is not
        // re-sorted.
        sortBg.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(view: View) {
                isSelectMC = !isSelectMC
                updateSort()
                showSortTip(this@ScheduleContentView, isSelectMC)

                val typeList = typeSelectDialog.getSelectData()?.data ?: return
                scheduleAdapter.updateSportType(typeList, isSelectMC)
                rvSchedule.scrollToPosition(0)
            }
        }))

        // The pressed and released images depend on isSelectMC at the time of the touch, so they
        // always match the current mode.
        sortBg.touchChangeSetting(
            {
                sortBg.setImageResource(if (isSelectMC) R.drawable.sm_schedule_sort_mc_touch_down_bg else R.drawable.sm_schedule_sort_all_touch_down_bg)
            },
            {
                sortBg.setImageResource(if (isSelectMC) R.drawable.sm_schedule_sort_mc_bg else R.drawable.sm_schedule_sort_all_bg)
            }
        )
    }

    private fun showSortTip(view: ScheduleContentView, boolean: Boolean) {
        view.tvSortTip.show(view.resources.getString(
            if (boolean) R.string.sm_schedule_show_beauty else R.string.sm_schedule_show_all
        ), 800L)
    }

    fun hideTip() {
        tvSortTip.hide()
    }

    /**
     * In MC mode the icon gets 3 dp of left padding, and its width grows by the same amount so the
     * drawable keeps its size. At density 2.0 that is 6 px of padding and the icon dimension plus
     * 6 px of width; ALL mode uses no padding.
     */
    private fun updateSort() {
        val text: String
        val imgRes: Int
        val sizeRes: Int
        val paddingLeft: Int
        val bgRes: Int
        if (isSelectMC) {
            bgRes = R.drawable.sm_schedule_sort_mc_bg
            imgRes = R.drawable.sm_btn_schedule_mc
            sizeRes = R.dimen.sm_schedule_sort_mc_icon_width
            paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt()
            text = "MC"
        } else {
            bgRes = R.drawable.sm_schedule_sort_all_bg
            imgRes = R.drawable.sm_btn_schedule_all
            sizeRes = R.dimen.sm_schedule_sort_all_icon_size
            text = "ALL"
            paddingLeft = 0
        }
        tvSort.text = text
        imgSort.setImageResource(imgRes)
        imgSort.layoutParams.width = resources.getDimensionPixelSize(sizeRes) + paddingLeft
        imgSort.setPadding(paddingLeft, 0, 0, 0)
        sortBg.setImageResource(bgRes)
    }

    private fun setView() {
        vSelectDate.addTouchAlphaEffect(target = listOf(tvSelectDate, ivDateArrow))
        // Tapping the date button toggles its dialog. Closing releases the lock. Opening first
        // closes the type dialog, then shows the date dialog only when the lock is free and the
        // dialog has items, and hides the sort tip.
        vSelectDate.setOnClickListener {
            if (dateSelectDialog.isShowing) {
                viewListener?.setActionLock(false)
                dateSelectDialog.dismiss()
            } else {
                if (typeSelectDialog.isShowing) typeSelectDialog.dismiss()
                if (viewListener?.isActionLock == false) {
                    if (dateSelectDialog.isEmpty()) return@setOnClickListener
                    dateSelectDialog.show()
                    tvSortTip.hide()
                }
            }
        }

        vSelectType.addTouchAlphaEffect(target = listOf(tvSelectTypeVisible, ivTypeArrow))
        // Works like the date button, with the two dialogs' roles swapped.
        vSelectType.setOnClickListener {
            if (typeSelectDialog.isShowing) {
                viewListener?.setActionLock(false)
                typeSelectDialog.dismiss()
            } else {
                if (dateSelectDialog.isShowing) dateSelectDialog.dismiss()
                if (viewListener?.isActionLock == false) {
                    if (typeSelectDialog.isEmpty()) return@setOnClickListener
                    typeSelectDialog.show()
                    tvSortTip.hide()
                }
            }
        }

        // Both modes start with the empty-state group hidden; only the message text differs.
        when (currentType) {
            FirstSchMode.Beauty -> {
                tvNoSchedule.setText(R.string.sm_schedule_no_beauty_data)
                noScheduleGroup.visibility = View.GONE
            }
            else -> {
                tvNoSchedule.setText(R.string.sm_schedule_no_sport_data)
                // Only the sport tab (Sport) uses MC sorting, so every other type forces it off.
                isSelectMC = false
                noScheduleGroup.visibility = View.GONE
            }
        }
    }

    private fun initRv() {
        rvSchedule.setHasFixedSize(true)
        rvSchedule.layoutManager = LinearLayoutManager(rvSchedule.context)
        rvSchedule.adapter = scheduleAdapter
    }

    /**
     * Rebuilds the date dialog from the reply's day strings. Entries that fail to parse are
     * skipped, and each kept day is zero-padded: the fourth day of March gives the label "03/04"
     * plus the weekday, or "04/03" for ID, VN and TH. Its value is the padded year/month/day
     * string.
     */
    private fun setDateList(dates: List<String>) {
        val dataList = mutableListOf<SelectDataManager.SelectData<String>>()
        val c = Calendar.getInstance()
        val locale = SMLocale.getEnum(context.getLocale())
        dates.forEach {
            val date = runCatching { dateListDft.parse(it) }.getOrNull() ?: return@forEach
            c.time = date
            val m = (c[Calendar.MONTH] + 1).let { mth -> if (mth > 9) mth.toString() else "0$mth" }
            val dd = c[Calendar.DAY_OF_MONTH].let { d -> if (d > 9) d.toString() else "0$d" }
            val value = "${c[Calendar.YEAR]}/$m/$dd"
            val text = when (locale) {
                SMLocale.ID, SMLocale.VN, SMLocale.TH -> "$dd/$m"
                else -> "$m/$dd"
            }.let { "$it (${getDayOfWeek(c[Calendar.DAY_OF_WEEK])})" }

            dataList.add(SelectDataManager.SelectData(text, value))
        }

        // When no day parses, today is used, so the list is never empty and dataList[0] below
        // always exists.
        if (dataList.isEmpty()) {
            c.time = Date()

            val m = (c[Calendar.MONTH] + 1).let { mth -> if (mth > 9) mth.toString() else "0$mth" }
            val dd = c[Calendar.DAY_OF_MONTH].let { d -> if (d > 9) d.toString() else "0$d" }
            val value = "${c[Calendar.YEAR]}/$m/$dd"
            val text = when (locale) {
                SMLocale.ID, SMLocale.VN, SMLocale.TH -> "$dd/$m"
                else -> "$m/$dd"
            }.let { "$it (${getDayOfWeek(c[Calendar.DAY_OF_WEEK])})" }

            dataList.add(SelectDataManager.SelectData(text, value))
        }

        // With no prior choice (""), the first day becomes selectDate and index 0 is selected. A
        // prior choice found in the list keeps its index.
        val idx = dataList.indexOfFirst { it.data == selectDate }.let {
            if (it < 0 && "" == selectDate) {
                selectDate = dataList[0].data
                0
            } else {
                it
            }
        }

        (context as? Activity)?.runOnUiThread {
            dateSelectDialog.updateDataList(dataList, idx, false)
        }
    }

    /**
     * Clears the adapter unless keepL is 2, then sends CstSch for reconnects or FirstSch
     * otherwise. focusUpdate shows the reply even while updates are stopped, and scrollToTop is
     * passed on to getSch.
     */
    internal fun firstSch(focusUpdate: Boolean = false, scrollToTop: Boolean, reconnect: Boolean = false, keepL: Int = 1) {
        // The adapter is cleared before every request except keepL 2, so the list stays empty
        // until the follow-up getSch response arrives.
        if (2 != keepL) scheduleAdapter.clearAllAndChangeType(currentType, isSelectMC)
        val rs = if (reconnect) {
            Repo.rs(CstSch(currentType, selectDate, keepL))
        } else {
            Repo.rs(FirstSch(currentType, selectDate))
        }

        // keepL of 2 means a reconnect that did not come from closeAll; the request is sent
        // without waiting for a reply, so the list keeps its current contents.
        if (2 == keepL) {
            rs.sendNoCallBack()
            return
        }

        rs.sendPRs<FirstSchResp>(onSuccess = sf@{
            // A null reply is ignored, so the adapter stays cleared.
            if (it == null) return@sf
            // The follow-up getSch is queued rather than called. That lets a reply arriving while
            // the page is off screen wait for onPageIdle.
            updateEvent.add(Runnable {
                when (currentType) {
                    FirstSchMode.Sport -> getSch(reqSs = it.ss, dateList = it.ssDate, scrollToTop = scrollToTop)
                    FirstSchMode.Beauty -> getSch(reqLs = it.ls, dateList = it.lsDate, scrollToTop = scrollToTop)
                }
            })

            // 如果停止更新且不是強制更新模式，暫存資料但不執行更新
            if (stopUpdate && !focusUpdate) return@sf
            updateDataView()
        })
    }

    /**
     * Only one of reqLs and reqSs is filled, chosen by the mode in firstSch; the other stays
     * empty.
     */
    private fun getSch(reqLs: List<Int> = emptyList(), reqSs: List<Int> = emptyList(), dateList: List<String>, scrollToTop: Boolean) {
        Repo.rs(GetSch(reqLs, reqSs)).sendPRs<GetSchResp> {
            if (it == null) return@sendPRs

            when (currentType) {
                FirstSchMode.Sport -> {
                    // The type list always starts with the All entry, which is the fallback at
                    // index 0.
                    val sportList = arrayListOf(SelectDataManager.SelectData(context.getString(Sport.All.sport), Sport.All.type))
                    // Each item is given preview and liveLang from the liveList entry with the
                    // same liveId, or null when there is none. Its time is shortened to HH:mm, or
                    // "" when parsing fails. Its pt value is added to the type list once; unknown
                    // values are left out.
                    it.ss.forEach { ss ->
                        val findLive = it.liveList.find { live -> live.liveId == ss.liveId }
                        ss.preview = findLive?.preview
                        ss.liveLang = findLive?.liveLang

                        ss.date = runCatching { newDft.format(oriDft.parse(ss.date) ?: "") }.getOrDefault("")
                        if (sportList.none { sport -> (sport.data as Number).toInt() == ss.pt }) {
                            val sport = Sport.getEnum(ss.pt) ?: return@forEach
                            sportList.add(SelectDataManager.SelectData(context.getString(sport.sport), sport.type))
                        }
                    }

                    // Sorting is skipped when only the All entry exists.
                    if (sportList.size > 1)
                        sportList.sortWith(SportSortComparator(this))

                    (context as? Activity)?.runOnUiThread {
                        // setDateList may change selectDate, for example from "" to the first day,
                        // so the old value is kept to detect a date change.
                        val oldSelectDate = selectDate
                        setDateList(dateList)

                        val selectedType = typeSelectDialog.getSelectData()?.data
                        val selectedIdx = selectedType?.let { t -> sportList.indexOfFirst { s -> (s.data as Number).toInt() == t } } ?: -1

                        val isDateChanged = oldSelectDate != selectDate
                        // The current filter is kept only when the caller did not ask for the top,
                        // the day is unchanged and the filter still exists. For example, a
                        // selected type at index 2 that is still present stays at index 2. If it
                        // is gone, indexOfFirst gives -1, and the view falls back to All and
                        // scrolls to the top.
                        val shouldResetToTop = scrollToTop || isDateChanged || selectedIdx < 0

                        val finalSelectIdx = if (shouldResetToTop) 0 else selectedIdx
                        typeSelectDialog.updateDataList(sportList, finalSelectIdx, false)
                        // The adapter is filtered by the type value of the entry actually
                        // selected, so list and dialog agree.
                        scheduleAdapter.updateSportDataList(it.ss.toMutableList(), (sportList[finalSelectIdx].data as Number).toInt())

                        // 需要時滾動到頂部
                        if (shouldResetToTop) {
                            rvSchedule.scrollToPosition(0)
                        }
                    }
                }
                FirstSchMode.Beauty -> {
                    // The beauty mode builds a language filter in the same way, starting with All.
                    val liveLangList = arrayListOf(SelectDataManager.SelectData(context.getString(LiveLang.All.langName), LiveLang.All.type))
                    val beautyDataList = arrayListOf<ScheduleBeautyData>()
                    it.ls.forEach { ls ->
                        val live = it.liveList.find { l -> l.liveId == ls.liveId } ?: return@forEach
                        val startDate = runCatching { newDft.format(oriDft.parse(ls.date) ?: "") }.getOrDefault("")
                        // CN is grouped under TW, so both fall into one filter entry. The card
                        // still stores the live's own language value.
                        val langType = if (live.liveLang == LiveLang.CN.type) LiveLang.TW.type else live.liveLang
                        if (liveLangList.none { lang -> (lang.data as Number).toInt() == langType }) {
                            // Languages that LiveLang does not recognise get no filter entry, but
                            // their cards are still added.
                            LiveLang.getEnum(langType)?.let { lang ->
                                liveLangList.add(SelectDataManager.SelectData(context.getString(lang.langName), lang.type))
                            }
                        }

                        // Slashes in the measurement text get a space on each side, so "a/b" is
                        // displayed as "a / b".
                        beautyDataList.add(
                            ScheduleBeautyData(
                                ls.schId,
                                startDate,
                                ls.isPrivate,
                                live.liveId,
                                live.preview,
                                live.liveName,
                                live.like,
                                live.liveLang,
                                live.height,
                                live.weight,
                                live.meas.replace("/", " / "),
                                live.habit,
                                live.intro
                            )
                        )
                    }

                    if (liveLangList.size > 1) liveLangList.sortWith(ScheduleContentViewGetSchClosure1x1())

                    (context as? Activity)?.runOnUiThread {
                        // Same reset rules as the sport branch, applied to the language list.
                        val oldSelectDate = selectDate
                        setDateList(dateList)

                        val selectedType = typeSelectDialog.getSelectData()?.data
                        val selectedIdx = selectedType?.let { t-> liveLangList.indexOfFirst { s -> (s.data as Number).toInt() == t } } ?: -1

                        val isDateChanged = oldSelectDate != selectDate
                        val shouldResetToTop = scrollToTop || isDateChanged || selectedIdx < 0

                        val finalSelectIdx = if (shouldResetToTop) 0 else selectedIdx
                        typeSelectDialog.updateDataList(liveLangList, finalSelectIdx, false)
                        scheduleAdapter.updateBeautyDataList(beautyDataList, (liveLangList[finalSelectIdx].data as Number).toInt())

                        // 需要時滾動到頂部
                        if (shouldResetToTop) {
                            rvSchedule.scrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * A data change drops the chosen day and the MC mode, then reloads from the top. This runs
     * only when the context is a LiveActivity.
     */
    override fun onDataChange() {
        (context as? LiveActivity)?.runOnUiThread {
            selectDate = ""
            isSelectMC = false
            updateSort()
            firstSch(scrollToTop = true)
        }
    }

    /**
     * A reconnect after closeAll (keepL 1) clears the list and reloads through the normal reply
     * path. Any other reconnect (keepL 2) sends without waiting for a reply and keeps the list.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        firstSch(
            focusUpdate = false,
            scrollToTop = false,
            reconnect = true,
            keepL = if (fromCloseAll) 1 else 2
        )
    }

    /**
     * Maintenance closes the dialogs and resets the sort and both selections but sends no request;
     * maintainOver reloads later.
     */
    override fun maintain() {
        closeAll()
        resetSort()
        resetDateAndTypeSelectDialog()
    }

    /**
     * 重置選擇的日期、日期與類型選單，並關閉Dialog
     */
    private fun resetDateAndTypeSelectDialog() {
        // Setting selectDate to "" makes the next setDateList pick the first day again.
        selectDate = ""
        dateSelectDialog.updateSelect(0, false)
        typeSelectDialog.updateSelect(0, false)

        dateSelectDialog.dismiss()
        typeSelectDialog.dismiss()
    }

    fun resetSort() {
        isSelectMC = false
        updateSort()
    }

    /**
     * After maintenance, the list reloads with the chosen day kept.
     */
    override fun maintainOver() {
        closeAll()
        firstSch(scrollToTop = false)
    }

    private fun closeAll() {
        // The lock is released only when one of the dialogs was actually showing. The dialogs
        // themselves are dismissed here as well.
        if (dateSelectDialog.isShowing || typeSelectDialog.isShowing)
            viewListener?.setActionLock(false)
        dateSelectDialog.dismiss()
        typeSelectDialog.dismiss()
    }

    /**
     * Dismissal happens on touch down, so nothing remains to do on click.
     */
    override fun clickOnBackground(x: Float, y: Float) {}

    override fun touchDownOnBackground(x: Float, y: Float) {
        // 點在選單按鈕範圍內時不關閉，交給按鈕的點擊事件處理
        if (dateSelectDialog.isShowing) {
            // Bounds are inclusive. A touch on the button's own edge counts as inside, so the
            // button's toggle click closes the dialog instead.
            val p = vSelectDate.getViewPosInWindow()
            if (!(x in p.left..p.right && y in p.top..p.bottom)) {
                viewListener?.setActionLock(false)
                dateSelectDialog.dismiss()
            }
        }

        if (typeSelectDialog.isShowing) {
            val p = vSelectType.getViewPosInWindow()
            if (!(x in p.left..p.right && y in p.top..p.bottom)) {
                viewListener?.setActionLock(false)
                typeSelectDialog.dismiss()
            }
        }
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) = clickOnBackground(x, y)

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) = touchDownOnBackground(x, y)

    override fun updateCurrentView() = onDataChange()

    /**
     * A newly selected page reloads from the first day with ALL sorting. If stopUpdate is still
     * set, the reply waits in updateEvent until onPageIdle.
     */
    override fun onPageSelected() {
        isSelectMC = false
        updateSort()
        selectDate = ""
        firstSch(scrollToTop = true)
    }

    override fun onPageUnSelected() {
        // The queue is emptied so stale replies are dropped. A reply that arrives later is still
        // queued and runs at the next onPageIdle.
        stopUpdate = true
        updateEvent.clear()
        closeAll()
    }

    override fun onPageDragging() = closeAll()

    /**
     * Drains everything queued while the page was moving or hidden.
     */
    override fun onPageIdle() {
        stopUpdate = false
        updateDataView()
    }

    override fun unSelectedByPageIdle() = onPageUnSelected()

    /**
     * Open dialogs are closed when the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeAll()
    }

    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            while (updateEvent.isNotEmpty())
                updateEvent.poll()?.run()
        }
    }
}
