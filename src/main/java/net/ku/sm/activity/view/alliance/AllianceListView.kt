/*
 * Shows a slide-in MotionLayout panel that lists sports as title rows, each followed by its
 * alliance names, every row with a check box. The panel keeps two maps of unchecked names per
 * sport type. unSelectCache holds the kept state, stored per current sport. unSelectTempCache
 * holds the edits made while the panel is open. transitionToEnd copies the kept state into the
 * working map, row and "all" clicks change only the working map, and transitionToStart (the cancel
 * button) throws it away. setAllianceData rebuilds the rows, trims both maps to the names it
 * receives and reports the kept state to the listener.
 */
package net.ku.sm.activity.view.alliance

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.ui.ShadowBgView
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Sport

class AllianceListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {
    private val allianceListBg: ShadowBgView by findView(R.id.sm_alliance_list_bg)
    private val tvAllianceAll: TextView by findView(R.id.sm_tv_alliance_all)
    private val allianceAllBotLine: View by findView(R.id.sm_alliance_all_bot_line)
    private val rvAlliance: RecyclerView by findView(R.id.sm_rv_alliance)
    private val imgArrow: AppCompatImageView by findView(R.id.sm_img_arrow)
    private val tvCancel: TextView by findView(R.id.sm_tv_cancel)
    private val tvSubmit: TextView by findView(R.id.sm_tv_submit)

    /**
     * Key into unSelectCache for the kept state. It is replaced on every setAllianceData call.
     */
    internal var currentSport = Sport.All.type
    /**
     * Kept state: current sport, then sport type of a section, then the names unchecked in that
     * section. An absent or empty set means the whole section is checked.
     */
    internal val unSelectCache = mutableMapOf<Int, MutableMap<Int, MutableSet<String>>>()
    /**
     * Working copy keyed by section sport type, edited by clicks while the panel is open.
     * checkItemSelect reads only this map, so every check box reflects the working state, not the
     * kept one.
     */
    internal val unSelectTempCache = mutableMapOf<Int, MutableSet<String>>()
    internal var mListener: OnAllianceListener? = null
    /**
     * Flat row list read by the adapter: one title row per sport followed by that sport's alliance
     * rows, in menu order.
     */
    internal val dataList = mutableListOf<AllianceData>()

    private val adapter = AllianceAdapter()
    /**
     * Height taken by everything except the rows: one item height, 1dp, the arrow margin, the
     * button height and the button bottom margin. It is computed once from resources in init.
     */
    private val otH: Int
    /**
     * Total height of all rows, one item height per title or alliance row. It is rebuilt in
     * setAllianceData and compared with mHeight - otH to decide whether the arrow is shown.
     */
    private var itemTitleH = 0
    /**
     * Available panel height used by the arrow decision. It stays 0 until assigned from outside,
     * which leaves the arrow visible whenever any row exists.
     */
    var mHeight = 0

    /**
     * The resources are read before inflating because otH is a val and must be set in the
     * initializer. The rest wires up the "all" toggle, the two buttons and the list.
     */
    init {
        context.resources.apply {
            val dp = 1f
            otH = getDimensionPixelSize(R.dimen.sm_alliance_list_select_item_height) + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
            ).toInt() + getDimensionPixelSize(R.dimen.sm_alliance_list_img_arr_margin) + getDimensionPixelSize(R.dimen.sm_alliance_list_btn_height) + getDimensionPixelSize(
                R.dimen.sm_alliance_list_btn_margin_bottom
            )
        }

        LayoutInflater.from(context).inflate(R.layout.sm_layout_alliance_list, this)

        // "All" starts checked, matching an empty working map.
        tvAllianceAll.apply {
            isSelected = true
            updateSelect(this, isSelected)
            setOnClickListener {
                // Clicking turns on every row when "all" was off, and turns every row off when it
                // was on.
                val isShow = !this.isSelected
                val updatePositions = mutableSetOf<Int>()
                val currentAll = mutableMapOf<Int, MutableSet<String>>()
                // Only rows whose shown state differs from the target are collected for refresh.
                // With an empty list the range 0..-1 is empty and nothing is done.
                for (index in 0..dataList.size - 1) {
                    val data = dataList.getOrNull(index) ?: continue
                    if (isShow != checkItemSelect(data)) {
                        updatePositions.add(index)
                    }
                    // When turning off, each title puts its sport's full name list into the map,
                    // so every section becomes fully unchecked. When turning on, the map stays
                    // empty, so every section is checked.
                    if (data.isTitle && !isShow) {
                        currentAll[data.sport.type] = data.alList.toMutableSet()
                    }
                }
                // The working map is replaced before the refresh because updateByPosition redraws
                // rows from it.
                unSelectTempCache.clear()
                unSelectTempCache.putAll(currentAll)
                updateByPosition(updatePositions)
            }
        }
        tvCancel.apply {
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(tvCancel.context, R.color.sm_color_a9a9a9))
                val dp = 20f
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
                )
            }

            // Cancel only closes the panel; transitionToStart also drops the unsaved working map.
            setOnClickListener {
                transitionToStart()
            }
            touchChangeSetting(AllianceListViewClosure2x3(this), AllianceListViewClosure2x4(this))
        }
        tvSubmit.apply {
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(tvSubmit.context, R.color.sm_color_tone_third))
                val dp = 20f
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
                )
            }

            setCustomClickListener(
                ClickType(AllianceListViewClosure3x2(this@AllianceListView))
            )
            touchChangeSetting(AllianceListViewClosure3x3(this), AllianceListViewClosure3x4(this))
        }
        // An empty listener makes the background clickable, so taps on it are consumed instead of
        // reaching views behind the panel.
        allianceListBg.setOnClickListener { }

        rvAlliance.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@AllianceListView.adapter
        }
    }

    /**
     * Picks the color and check drawable from isSelected. With no ImageView, the drawable is set
     * on the TextView itself at the check-box size, which is how the "all" label is drawn.
     */
    private fun updateSelect(
        tv: TextView, isSelected: Boolean, img: ImageView? = null, isTitle: Boolean = false
    ) {
        val (color, drawable) = if (isSelected) {
            ContextCompat.getColor(
                context, R.color.sm_color_tone_third
            ) to R.drawable.sm_btn_ab_check_on
        } else {
            ContextCompat.getColor(
                context, R.color.sm_color_686868
            ) to R.drawable.sm_btn_ab_check_off
        }
        // Title rows keep the white text set in onBindViewHolder, so only the icon changes for
        // them.
        if (!isTitle) {
            tv.setTextColor(color)
        }
        if (img == null) {
            context.resources.getDimensionPixelSize(R.dimen.sm_alliance_list_check_box_size)
                .apply {
                    tv.setDrawable(
                        w = this, h = this, drawableResource = drawable, direction = 0
                    )
                }
        } else {
            img.setImageResource(drawable)
        }
    }

    /**
     * True only while visible and while the background's left edge lies inside the view, that is,
     * while the panel has slid at least partly into view.
     */
    val isShowing: Boolean get() {
        return visibility == View.VISIBLE && allianceListBg.left < width
    }

    /**
     * alMenu gives sport types in display order. alData maps each sport type, as a string, to its
     * alliance names. currentSport selects which kept state in unSelectCache applies.
     */
    fun setAllianceData(
        currentSport: Int, alMenu: List<Int>, alData: Map<String, List<String>>
    ) {
        dataList.clear()
        var diffData = false
        val currentAll = mutableMapOf<Int, MutableSet<String>>()
        val allTemp = mutableMapOf<Int, MutableSet<String>>()
        // Each sport's kept unchecked set is trimmed to the names still present. For example, kept
        // {A, C} with new names [A, B] becomes {A}, and because 2 > 1 diffData is set.
        alData.forEach {
            val key = it.key.toInt()
            unSelectCache[currentSport]?.get(key)?.apply {
                if (isNotEmpty()) {
                    val new = mutableSetOf<String>()
                    forEach { pre ->
                        if (it.value.contains(pre)) {
                            new.add(pre)
                        }
                    }
                    currentAll[key] = new

                    if (it.value.size > new.size) {
                        diffData = true
                    }
                } else {
                    diffData = true
                }
            } ?: also {
                diffData = true
            }

            // The working map is trimmed the same way. Empty sets and sports missing from alData
            // are dropped.
            unSelectTempCache[key]?.apply {
                if (isNotEmpty()) {
                    val new = mutableSetOf<String>()
                    toMutableSet().forEach { pre ->
                        if (it.value.contains(pre)) {
                            new.add(pre)
                        }
                    }
                    allTemp[key] = new
                }
            }
        }
        // Kept entries for sports not in alData are discarded. If no sport differed, meaning every
        // listed section was fully unchecked, or alData was empty, the map is left empty, so every
        // row shows checked again.
        unSelectCache[currentSport]?.clear()
        if (diffData) {
            unSelectCache[currentSport] = currentAll
        }
        unSelectTempCache.clear()
        unSelectTempCache.putAll(allTemp)

        itemTitleH = 0
        val h = context.resources.getDimensionPixelSize(R.dimen.sm_alliance_list_select_item_height)
        // Duplicate menu entries are ignored. Sports unknown to Sport.getEnum, or with no or empty
        // name lists, get no rows and no height.
        alMenu.distinct().forEach {
            val eSport = Sport.getEnum(it) ?: return@forEach
            val alList = alData[it.toString()]?.ifEmpty { return@forEach } ?: return@forEach
            itemTitleH += h
            dataList.add(AllianceData(eSport, context.getString(eSport.sport), true, alList))
            alList.forEach { al ->
                itemTitleH += h
                dataList.add(AllianceData(eSport, al, false))
            }
        }
        // The listener gets the trimmed kept state with focusUpdate false.
        this.currentSport = currentSport
        mListener?.updateAllianceSelect(unSelectCache[currentSport] ?: emptyMap(), false)
        // The arrow is hidden only when all rows fit. For example, with mHeight 1000, otH 200 and
        // 10 rows of 80, 800 > 800 is false, so the arrow stays visible.
        imgArrow.visibility = if (mHeight - otH > itemTitleH) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The scene is reloaded after the row heights change, and only then are the rows redrawn.
        loadLayoutDescription(R.xml.sm_sport_alliance_scene)
        notifyView()
    }

    private fun notifyView() {
        adapter.notifyDataSetChanged()
        updateAllSelect(false)
    }

    /**
     * Rows already on screen are redrawn directly through their holder. Off-screen ones are marked
     * changed so they refresh when bound. The "all" state is recomputed afterwards.
     */
    private fun updateByPosition(updatePositions: Set<Int>) {
        updatePositions.distinct().forEach {
            val data = dataList.getOrNull(it) ?: return@forEach
            val vh = rvAlliance.findViewHolderForLayoutPosition(it)
            if (vh is AllianceAdapter.ViewHolder) {
                vh.updateItemSelect(data)
            } else {
                adapter.notifyItemChanged(it)
            }
        }
        updateAllSelect(true)
    }

    /**
     * Closing drops the unsaved working edits. The next opening rebuilds them from unSelectCache.
     */
    override fun transitionToStart() {
        unSelectTempCache.clear()
        super.transitionToStart()
    }

    /**
     * Opening copies the kept state as fresh sets, so edits do not touch unSelectCache until
     * something writes them back.
     */
    override fun transitionToEnd() {
        unSelectTempCache.clear()
        unSelectCache[currentSport]?.forEach { unSelectTempCache[it.key] = it.value.toMutableSet() }
        rvAlliance.scrollToPosition(0)
        notifyView()
        super.transitionToEnd()
    }

    fun setOnAllianceListener(listener: OnAllianceListener) {
        mListener = listener
    }

    private fun checkItemSelect(data: AllianceData): Boolean {
        // No entry for the sport means every row of that section is checked. A title is checked
        // only when its set is empty; an alliance is checked when its name is absent from the set.
        val selected = unSelectTempCache[data.sport.type] ?: return true
        return !if (data.isTitle) {
            selected.isNotEmpty()
        } else {
            selected.contains(data.name)
        }
    }

    private fun updateAllSelect(onClick: Boolean) {
        val isSelected = if (dataList.isNotEmpty()) {
            // "All" is checked unless some sport that still has rows has a non-empty unchecked
            // set. Stale keys for sports without rows are ignored.
            !unSelectTempCache.any {
                it.value.isNotEmpty() && dataList.firstOrNull { i -> i.sport.type == it.key } != null
            }
        } else if (onClick) {
            // with no data a click just toggles the "all" state
            !tvAllianceAll.isSelected
        } else {
            true
        }
        tvAllianceAll.isSelected = isSelected
        updateSelect(tvAllianceAll, tvAllianceAll.isSelected)
    }

    private inner class AllianceAdapter : RecyclerView.Adapter<AllianceAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val llAllianceContent: LinearLayout =
                itemView.findViewById(R.id.sm_ll_alliance_content)
            val imgCheckBox: ImageView = itemView.findViewById(R.id.sm_img_check_box)
            val tvName: TextView = itemView.findViewById(R.id.sm_tv_alliance_name)
            val botLine: View = itemView.findViewById(R.id.sm_alliance_bot_line)
            val hsvName: HorizontalScrollView =
                itemView.findViewById(R.id.sm_hsv_alliance_name)

            fun updateItemSelect(data: AllianceData) {
                imgCheckBox.isSelected = checkItemSelect(data)
                updateSelect(tvName, imgCheckBox.isSelected, imgCheckBox, data.isTitle)
            }

            /**
             * Toggles one row in the working map and collects every row whose check box changes as
             * a result.
             */
            fun onClick(data: AllianceData, position: Int) {
                val isShow = !imgCheckBox.isSelected
                val updatePositions = mutableSetOf(position)
                if (data.isTitle) {
                    val showAlName = mutableSetOf<String>()
                    // cacheSet holds the names unchecked before the click. Only those rows change
                    // when the title is turned on. When it is turned off, the section's other
                    // names change.
                    val cacheSet = unSelectTempCache[data.sport.type]
                    if (isShow) {
                        cacheSet?.apply { showAlName.addAll(this) }
                        unSelectTempCache.remove(data.sport.type)
                    } else {
                        showAlName.addAll(data.alList)
                        cacheSet?.apply { showAlName.removeAll(this) }
                        unSelectTempCache[data.sport.type] = data.alList.toMutableSet()
                    }
                    // The scan walks the rows below the title and stops at the next title, at a
                    // different sport, or at the end of the list.
                    for (index in position + 1..dataList.size - 1) {
                        val item = dataList.getOrNull(index)
                        if (item == null || item.isTitle || item.sport != data.sport) {
                            break
                        }
                        if (showAlName.contains(item.name)) {
                            updatePositions.add(index)
                        }
                    }
                } else {
                    // The alliance's state is recorded before and after the edit. The nearest
                    // title above is also refreshed when that state changes and a title was found.
                    val preTitleSelect = checkItemSelect(data)
                    var itemTitleIndex: Int? = null
                    run itemTitle@{
                        // Walks upward to the nearest title row. itemTitleIndex stays null if none
                        // is found.
                        for (index in position - 1 downTo 0) {
                            dataList.getOrNull(index)?.apply {
                                if (isTitle) {
                                    itemTitleIndex = index
                                    return@itemTitle
                                }
                            } ?: return@itemTitle
                        }
                    }

                    // Checking removes the name from the sport's set. Unchecking creates the set
                    // when it is missing and adds the name.
                    if (isShow) {
                        unSelectTempCache[data.sport.type]?.remove(data.name)
                    } else {
                        unSelectTempCache[data.sport.type] =
                            (unSelectTempCache[data.sport.type] ?: mutableSetOf<String>()).apply {
                                add(
                                    data.name
                                )
                            }
                    }
                    val afterTitleSelect = checkItemSelect(data)
                    if (itemTitleIndex != null && afterTitleSelect != preTitleSelect) {
                        updatePositions.add(itemTitleIndex!!)
                    }
                }
                updateByPosition(updatePositions)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.sm_item_alliance, parent, false
            )
            return ViewHolder(view)
        }

        /**
         * Holders are recycled, so the bottom line and background are reset before the row's own
         * styling is applied.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.botLine.visibility = View.GONE
            holder.llAllianceContent.setBackgroundColor(Color.TRANSPARENT)
            dataList[position].also { data ->
                holder.hsvName.scrollTo(0, 0)
                holder.tvName.apply {
                    text = data.name
                    setOnClickListener {
                        // The click handlers capture the position and data at bind time. Row
                        // changes that go through setAllianceData rebind every row through
                        // notifyDataSetChanged.
                        holder.onClick(data, position)
                    }
                }
                holder.updateItemSelect(data)
                holder.itemView.setOnClickListener {
                    holder.onClick(data, position)
                }

                if (data.isTitle) {
                    // A title row gets its sport's color, when it has one, and white text, which
                    // updateSelect leaves unchanged for titles.
                    data.sport.allianceColor?.apply {
                        holder.llAllianceContent.setBackgroundColor(
                            ContextCompat.getColor(
                                this@AllianceListView.context, this
                            )
                        )
                    }
                    holder.tvName.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context, R.color.sm_color_white
                            )
                        )
                    }
                } else {
                    // An alliance row shows a divider only when the next row is another alliance,
                    // so the last row of a section and the last row of the list have none.
                    dataList.getOrNull(position + 1)?.apply {
                        if (!this.isTitle) {
                            holder.botLine.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    /**
     * Receives the kept unchecked names per sport type. setAllianceData always passes false for
     * focusUpdate.
     */
    interface OnAllianceListener {
        fun updateAllianceSelect(unSelect: Map<Int, Set<String>>, focusUpdate: Boolean)
    }
}
