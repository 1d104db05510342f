/*
 * Shows the user's liked broadcasters in a two-column grid, filtered by a language chosen in a
 * select dialog and by an ALL/LIVE toggle. Construction binds the views, wires the handlers and
 * then requests FirstLike data. doFirstLike rebuilds the language list from that response and
 * caches the response. It then picks a selection on the UI thread and calls updateData, which
 * filters the like data held in SmCache into the adapter. isSelectLive and the dialog's current
 * selection are the shared state that both filters read. The ViewDataChange callbacks reload the
 * data or reset the filters.
 */
package net.ku.sm.activity.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.beauty.BeautyAdapter
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.dialog.SelectDialog
import net.ku.sm.service.req.CstLike
import net.ku.sm.service.req.FirstLike
import net.ku.sm.service.resp.FirstLikeResp
import net.ku.sm.ui.ShadowImageView
import net.ku.sm.util.SelectDataManager.SelectData
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.LiveLang

/**
 * The view has only a Context constructor, so it cannot be inflated from XML; the lint warning
 * about that is suppressed.
 */
@SuppressLint("ViewConstructor")
class LikeBeautyView(context: Context) : ConstraintLayout(context), ViewDataChange, TouchBgContract {

    internal lateinit var ivTypeArrow: AppCompatImageView
    internal lateinit var tvSelectType: TextView

    /**
     * Built lazily and passed as both spacing arguments of BeautyItemDecoration in initRvLike.
     */
    private val widthByPercent3: Int by lazy(LikeBeautyViewWidthByPercent3Closure2(context))

    private var viewListener: ViewContract? = null
    private lateinit var noDataGroup: Group
    private lateinit var rvLike: RecyclerView
    private val beautyAdapter = BeautyAdapter()

    private val liveLangList = ArrayList<SelectData<Int>>()
    /**
     * Created on first access; the language code selected in it is what the sort toggle and
     * doFirstLike pass to updateData.
     */
    private val typeSelectDialog: SelectDialog<Int> by lazy(LikeBeautyViewTypeSelectDialogClosure2(context, this))

    private lateinit var selectType: Layer

    private lateinit var imgBackBg: AppCompatImageView
    private lateinit var imgBack: AppCompatImageView

    private lateinit var sortBg: ShadowImageView
    private lateinit var imgSort: AppCompatImageView
    private lateinit var tvSort: AppCompatTextView

    private lateinit var tvSortTip: RoomToastTip

    /**
     * When true, only items whose isLive equals 1 are listed; it is reset to false on first load
     * and on maintenance.
     */
    private var isSelectLive = false

    init {
        inflate(context, R.layout.sm_layout_like_beauty, this)
        // Throws ClassCastException if the hosting context does not implement ViewContract.
        viewListener = context as ViewContract
        // The views must be bound before the setup calls below touch these lateinit fields, and
        // the request is sent last so every handler is ready when the response arrives.
        initView()
        setView()
        initRvLike()
        initSwitchView()
        updateSort()
        imgBackBg.addTouchAlphaEffect(imgBack)
        imgBackBg.setOnClickListener {
            viewListener?.onBack()
        }
        getRsData(true)
    }

    private fun initView() {
        selectType = findViewById(R.id.sm_select_type)
        tvSelectType = findViewById(R.id.sm_tv_select_type)
        ivTypeArrow = findViewById(R.id.sm_iv_type_arrow)
        rvLike = findViewById(R.id.sm_rv_like)
        noDataGroup = findViewById(R.id.sm_no_data_group)

        imgBackBg = findViewById(R.id.sm_img_back_bg)
        imgBack = findViewById(R.id.sm_img_back)

        sortBg = findViewById(R.id.sm_sort_bg)
        imgSort = findViewById(R.id.sm_img_sort)
        tvSort = findViewById(R.id.sm_tv_sort)

        tvSortTip = findViewById(R.id.sm_tv_sort_tip)

    }

    private fun initSwitchView() {
        // The tip text reflects the state the toggle has just switched to.
        fun showSortTip(v: LikeBeautyView ,show: Boolean) {
            val stringRes = if (show) R.string.sm_like_beauty_only_show_live else R.string.sm_like_beauty_show_all
            v.tvSortTip.show(v.resources.getString(stringRes), 800)
        }

        tvSortTip.apply {

            // The tip is capped at 80% of the screen width, so a 1080 px wide screen gives a
            // maximum of 864 px.
            val maxWidth = context.resources.displayMetrics.widthPixels * (80 / 100F)
            tvSortTip.maxWidth = maxWidth.toInt()

            val backgroundDrawable = GradientDrawable()
            backgroundDrawable.setColor(ContextCompat.getColor(tvSortTip.context, R.color.sm_color_cc000000))
            // The 100dp radius is converted with the system display metrics, not with this view's
            // context.
            backgroundDrawable.cornerRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100F, Resources.getSystem().displayMetrics)
            tvSortTip.background = backgroundDrawable
        }

        sortBg.setCustomClickListener(ClickType(object : OnCustomClickListener{
            override fun mainEvent(v: View) {
                // Flips the filter, then re-filters the current language and scrolls to the top;
                // if the dialog has no selection yet, the list is not refreshed.
                isSelectLive = !isSelectLive
                updateSort()
                showSortTip(this@LikeBeautyView ,isSelectLive)
                typeSelectDialog.getSelectData()?.data?.let { data ->
                    updateData(data, true)
                }
            }
        }))
        // Stays disabled until doFirstLike finishes its UI work, so the toggle cannot fire before
        // a language list exists.
        sortBg.isClickable = false
        // The pressed and released backgrounds are both chosen from the current isSelectLive
        // state.
        sortBg.touchChangeSetting({
            val bg = if (isSelectLive) {
                R.drawable.sm_like_beauty_sort_live_touch_down_bg
            } else {
                R.drawable.sm_like_beauty_sort_all_touch_down_bg
            }
            sortBg.setImageResource(bg)
        },{
            val bg = if (isSelectLive) {
                R.drawable.sm_like_beauty_sort_live_bg
            } else {
                R.drawable.sm_like_beauty_sort_all_bg
            }
            sortBg.setImageResource(bg)
        })
    }

    /**
     * The label and background follow isSelectLive, while the icon is the same in both states.
     */
    private fun updateSort() {
        val selectBgRes: Int
        val text: String
        if (isSelectLive) {
            selectBgRes = R.drawable.sm_like_beauty_sort_live_bg
            text = "LIVE"
        } else {
            selectBgRes = R.drawable.sm_like_beauty_sort_all_bg
            text = "ALL"
        }

        tvSort.text = text
        imgSort.setImageResource(R.drawable.sm_btn_like_beauty_all_and_live)
        sortBg.setImageResource(selectBgRes)
    }

    private fun setView() {
        selectType.addTouchAlphaEffect(listOf(tvSelectType, ivTypeArrow))
        // Tapping toggles the dialog; it opens only when actions are not locked and it has
        // entries, and opening it hides the sort tip.
        selectType.setOnClickListener {
            // 檢查 typeSelectDialog 是否已經在顯示
            if (typeSelectDialog.isShowing) {
                typeSelectDialog.dismiss()
            } else {
                // 只有當 viewListener 不為 null 且 dialog 未顯示時才執行顯示邏輯
                viewListener?.let { nonNullViewListener ->

                    if (!nonNullViewListener.isActionLock && !typeSelectDialog.isEmpty()) {
                        typeSelectDialog.show()
                        tvSortTip.hide()
                    }
                }
            }
        }
    }

    private fun initRvLike() {
        rvLike.setHasFixedSize(true)

        rvLike.layoutManager = GridLayoutManager(rvLike.context, 2)
        rvLike.addItemDecoration(
            BeautyItemDecoration(
                widthByPercent3, widthByPercent3
            )
        )

        rvLike.adapter = beautyAdapter

        beautyAdapter.setOnItemClickListener(object : BeautyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>) {
                // Clicks are ignored once the activity shows another view; the cast throws if the
                // context is not a LiveActivity.
                if ((context as LiveActivity).currentView !is LikeBeautyView) {
                    return
                }
                typeSelectDialog.dismiss()
                // A null liveId is sent as 0, and the last argument is true only when schT.main is
                // non-null.
                viewListener?.changeToViewByLiveId(
                    dataList[position].liveId ?: 0,
                    dataList[position].preview,
                    dataList[position].liveName,
                    dataList[position].schT?.main != null
                )
            }
        })
    }

    private fun getRsData(isFirst: Boolean, needToScrollTop: Boolean = false) {
        // The response goes to doFirstLike, which posts its view work through runOnUiThread
        // itself.
        Repo.rs(FirstLike())
            .sendPR<FirstLikeResp> {
                doFirstLike(it, isFirst, needToScrollTop)
            }
    }

    private fun doFirstLike(
        firstLikeResp: FirstLikeResp?,
        isFirst: Boolean,
        needToScrollTop: Boolean = false
    ) {
        // A null response leaves the list, the selection and the disabled toggle unchanged.
        if (firstLikeResp == null) return

        // The list always starts with the All entry; updateData treats the code -1 as matching
        // every language.
        liveLangList.clear()

        liveLangList.add(
            SelectData(context.getString(LiveLang.All.langName), LiveLang.All.type)
        )
        SmCache.put(FirstLikeResp::class.java, firstLikeResp)

        // CN codes are folded into TW, the same mapping updateData uses, so both show up as one
        // entry and match one filter.
        val langs = firstLikeResp.data.map { item ->
            item.liveLang?.let { lang ->
                if (LiveLang.CN.type == lang) LiveLang.TW.type else lang
            }
        }.filterNotNull()

        // Duplicate codes are skipped and codes unknown to LiveLang.getEnum are dropped; for
        // example, codes [CN, TW, CN] add a single TW entry.
        langs.forEach { mark ->
            if (liveLangList.any { it.data == mark }) return@forEach
            LiveLang.getEnum(mark)?.let { first ->
                liveLangList.add(SelectData(context.getString(first.langName), first.type))
            }
        }

        if (liveLangList.size > 1) {
            // Sorting happens only when entries exist beyond All.
            liveLangList.sortWith(LikeBeautyViewClosure())
        }

        (context as Activity).runOnUiThread {

            val dataChange = needToScrollTop

            // Stays -1 when the dialog has no selection or its code is missing from the rebuilt
            // list.
            var nowSelectIndex = -1
            typeSelectDialog.getSelectData()?.data?.let { currentDataId ->
                liveLangList.forEachIndexed { index, data ->
                    if (data.data == currentDataId) {
                        nowSelectIndex = index
                        return@forEachIndexed
                    }
                }
            }

            // A first load forces index 0 and the ALL toggle; otherwise the previous selection is
            // kept if still present, else index 0 is used.
            val finallySelectIndex = if (isFirst) {
                isSelectLive = false
                updateSort()
                0
            } else {
                if (nowSelectIndex >= 0) {
                    nowSelectIndex
                } else {
                    0
                }
            }
            // Scrolls to the top on first load, when the old selection vanished, or when the
            // caller asked; a reload whose selection survives keeps its scroll position.
            val finallyDataChange = isFirst || nowSelectIndex < 0 || dataChange

            typeSelectDialog.updateDataList(liveLangList, finallySelectIndex, false)
            tvSelectType.text = liveLangList[finallySelectIndex].name
            updateData(liveLangList[finallySelectIndex].data!!, finallyDataChange)

            // The toggle becomes usable only after the list and selection are in place.
            sortBg.isClickable = true
        }
    }

    /**
     * If SmCache holds no like data, nothing changes, including the no-data state.
     */
    internal fun updateData(nowTypeData: Int, needToScrollTop: Boolean) {
        SmCache.getLikeBeautyData()?.let { likeBeautyData ->
            val tempDataList = ArrayList<WsData.RoomDataItem>()
            val filterTypeList = ArrayList<WsData.RoomDataItem>()

            for (liveListItem in likeBeautyData.data) {
                val langData = liveListItem.liveLang?.let {
                    if (LiveLang.CN.type == it) LiveLang.TW.type else it
                }

                // An item is kept when the live filter is off or the item is live, and the code is
                // -1 or matches; for example, with LIVE on, an item with isLive 0 is skipped.
                val showLive = isSelectLive && (liveListItem.isLive == 1)
                val filterType = (nowTypeData == -1) || (langData == nowTypeData)

                if (!isSelectLive || showLive) {
                    if (filterType) {
                        filterTypeList.add(liveListItem)
                    }
                }
            }

            tempDataList.addAll(filterTypeList)

            beautyAdapter.update(tempDataList)

            if (needToScrollTop) {
                rvLike.scrollToPosition(0)
            }

            // An empty result shows the no-data group instead of an empty grid.
            noDataGroup.visibility = if (tempDataList.size == 0) VISIBLE else GONE
        }
    }

    /**
     * Reloads as a first load, which resets the toggle to ALL and the selection to index 0.
     */
    override fun onDataChange() {
        ((context as? LiveActivity))?.runOnUiThread {
            getRsData(true)
        }
    }

    /**
     * With fromCloseAll, it sends CstLike(1) and reloads while keeping the selection; otherwise it
     * sends CstLike(2) and ignores any reply.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        Repo.rs(CstLike(if (fromCloseAll) 1 else 2))
            .apply {
                if (fromCloseAll) {
                    sendPR<FirstLikeResp> {
                        doFirstLike(it, false)
                    }
                } else {
                    sendNoCallBack()
                }
            }
    }

    /**
     * Resets the toggle and the dialog selection to index 0 without refiltering the list or
     * updating tvSelectType's text.
     */
    override fun maintain() {
        closeAll()
        isSelectLive = false
        updateSort()
        typeSelectDialog.updateSelect(0, false)
    }

    /**
     * Reloads as a non-first load, so the previous language stays selected if it is still offered.
     */
    override fun maintainOver() {
        closeAll()
        getRsData(false, false)
    }

    /**
     * The action lock is released only when an open dialog is dismissed.
     */
    private fun closeAll() {
        if (typeSelectDialog.isShowing) {
            viewListener?.setActionLock(false)
            typeSelectDialog.dismiss()
        }
    }

    override fun clickOnBackground(x: Float, y: Float) {

    }

    /**
     * A touch outside selectType's window bounds closes the open dialog and unlocks actions;
     * touches inside are left to selectType's own toggle handler.
     */
    override fun touchDownOnBackground(x: Float, y: Float) {
        if (typeSelectDialog.isShowing) {
            selectType.getViewPosInWindow().run {
                val yRange = top.toFloat()..bottom.toFloat()
                val xRange = left.toFloat()..right.toFloat()

                if (!xRange.contains(x) || !yRange.contains(y)) {
                    viewListener?.setActionLock(false)
                    typeSelectDialog.dismiss()
                }
            }
        }
    }

    /**
     * Ensures the dialog is not left showing, with actions locked, after the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeAll()
    }
}
