/*
 * Shows a list of named choices in a popup that can be shown as a dropdown, and keeps one choice
 * marked as selected. Each data list goes into a SelectDataManager, and the SelectAdapter reads
 * that manager's list and selected position on every bind. Picking a row updates the selection,
 * tells the listener and closes the window. The width follows the background text set from the
 * longest name, and checkHeight sizes the window from the list size. Call it after the list is
 * loaded.
 */
package net.ku.sm.window

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.util.SelectDataManager
import net.ku.sm.util.SelectDataManager.SelectData
import net.ku.sm.util.extensions.toIPX
import net.ku.sm.util.extensions.toPX
import net.ku.sm.util.extensions.touchChangeSetting

class SelectWindow<T>(val context: Context) : PopupWindow(context) {

    private val adapter = SelectAdapter()
    private val selectDataManager = SelectDataManager<T?>()
    /**
     * Only the selected row uses selectColor. Other rows use defaultColor, and switch to
     * defaultTouchColor while touched.
     */
    var selectColor = ContextCompat.getColor(context, R.color.sm_color_tone_second)
    var defaultColor = ContextCompat.getColor(context, R.color.sm_color_black)
    var defaultTouchColor = ContextCompat.getColor(context, R.color.sm_color_ff7575)
    var itemGravity = Gravity.CENTER_VERTICAL
    private var listener: OnItemClickListener<T>? = null

    private val tvBg: TextView
    private val rvSelect: RecyclerView

    init {
        val contentView: View = View.inflate(context, R.layout.sm_window_select, null)

        this.contentView = contentView
        setBackgroundDrawable(GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_white))
            cornerRadius = 15f.toPX()
        })
        this.tvBg = contentView.findViewById(R.id.sm_tv_bg)
        this.rvSelect = contentView.findViewById(R.id.sm_rv_select)
        this.elevation = 10f.toPX()

        this.isOutsideTouchable = true
        this.isFocusable = true

        rvSelect.apply {
            setHasFixedSize(true)
            adapter = this@SelectWindow.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    fun setListener(listener: OnItemClickListener<T>) {
        this.listener = listener
    }

    /**
     * Sets only the selected row's color from a color resource. defaultColor is left as it is.
     */
    fun setTextColor(@ColorRes color: Int) {
        this.selectColor = ContextCompat.getColor(context, color)
    }

    fun setTouchDownTextColor(@ColorRes color: Int) {
        this.defaultTouchColor = ContextCompat.getColor(context, color)
    }

    /* view 在更新時預設 select pos = 0 */
    fun updateDataList(dataList: List<SelectData<T?>>) {
        updateWindowWidth(dataList)
        selectDataManager.updateList(dataList)
        selectDataManager.updateSelected(0)

        adapter.notifyDataSetChanged()
    }

    /* view 在更新時指定 select pos, 並需要決定是否執行 DataList 的 SelectData執行序 */
    fun updateDataList(dataList: List<SelectData<T?>>, selectPos: Int, getData: Boolean) {
        updateWindowWidth(dataList)
        selectDataManager.updateList(dataList)
        // The listener may fire here with the new list before the rows are rebound.
        updateSelect(selectPos, getData)

        adapter.notifyDataSetChanged()
    }

    fun isEmpty() = selectDataManager.list.isEmpty()

    /**
     * Returns null rather than throwing when the selected position is outside the list, for
     * example on an empty list or position 5 of three items.
     */
    fun getSelectData() = selectDataManager.list.run {
        this.takeIf {
            selectDataManager.selectedPos in it.indices
        }
    }?.get(selectDataManager.selectedPos)

    fun getDataList() = selectDataManager.list

    /* 只更新 select 記憶的 pos, 並提供是否執行 ClickEvent */
    fun updateSelect(position: Int, getData: Boolean) {
        selectDataManager.updateSelected(position)
        // getData is passed through unchanged, so the listener decides whether to load data.
        // Nothing is called for an invalid position.
        getSelectData()?.let { selectData ->
            listener?.onClick(selectDataManager.selectedPos, selectData, getData)
        }
    }

    // The background text holds the longest name so the window sizes to fit it
    private fun updateWindowWidth(dataList: List<SelectData<T?>>) {
        // Negating the length sorts the longest name first, and ties keep their list order. An
        // empty list clears the text.
        val text = dataList
            .sortedBy { -it.name.length }
            .getOrNull(0)
            ?.name
            ?.let { text -> " $text " }
            ?: ""

        tvBg.text = text
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        // Rebinds before showing, so row colors and touch handlers match the current selection.
        adapter.notifyDataSetChanged()
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    val measuredWidth: Int
        get() {
            // The content is measured against the window's current width and height. WRAP_CONTENT
            // is measured without a limit, and fixed sizes are measured exactly.
            contentView.measure(
                makeDropDownMeasureSpec(width),
                makeDropDownMeasureSpec(height)
            )
            return contentView.measuredWidth
        }

    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode = when (measureSpec) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.UNSPECIFIED
            else -> View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    /**
     * With a density of 1, itemH is 30 and lineH is 20. Ten items need 320, so a maxH of 190 cuts
     * the list to (170/30)=5 rows, giving a height of 170.
     */
    fun checkHeight(maxH: Int) {
        val itemH = 30f.toIPX()
        val lineH = 20f.toIPX()
        var popupH = (selectDataManager.list.size * itemH) + lineH

        if (popupH > maxH) {
            var num = (maxH - lineH)/itemH
            popupH = (num * itemH) + lineH
            if (popupH > maxH) {
                num = (num - 1)
                popupH = (num * itemH)
            }
        }
        height = popupH
    }

    inner class SelectAdapter : RecyclerView.Adapter<SelectAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_select, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = selectDataManager.list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Holders are recycled, so the selected row must clear any touch listener left over
            // from an earlier bind.
            if (position != selectDataManager.selectedPos) {
                holder.itemView.touchChangeSetting({
                    holder.tvName.setTextColor(defaultTouchColor)
                }, {
                    holder.tvName.setTextColor(defaultColor)
                })
            } else {
                holder.itemView.setOnTouchListener(null)
            }

            holder.itemView.setOnClickListener {
                // The selection is read from the holder's adapter position at click time, not when
                // it was bound.
                selectDataManager.updateSelected(holder.adapterPosition)
                listener?.onClick(
                    position, selectDataManager.list[selectDataManager.selectedPos], true
                )
                // The window is dismissed after the listener runs, so the listener still sees it
                // open.
                dismiss()
            }

            with(holder.tvName) {
                gravity = itemGravity
                text = selectDataManager.list[position].name

                // Both branches set the typeface and color so a recycled holder never keeps bold
                // text from another row.
                if (position == selectDataManager.selectedPos) {
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(selectColor)
                } else {
                    typeface = Typeface.DEFAULT
                    setTextColor(defaultColor)
                }
            }

            // This runs after all the default styling, so a listener can override any of it.
            listener?.customItemSetting(holder, position)
        }

        inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
            val tvName: TextView = item.findViewById(R.id.sm_tv_name)
        }
    }

    /**
     * customItemSetting has an empty default body, so implementers only have to write onClick.
     */
    interface OnItemClickListener<T> {
        fun onClick(position: Int, data: SelectData<T?>, getData: Boolean)
        fun customItemSetting(holder: SelectWindow<T>.SelectAdapter.ViewHolder, position: Int) {}
    }
}
