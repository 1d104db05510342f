/*
 * Backs a horizontal row of selectable titles and keeps one selected index, which list updates
 * carry over by matching SliderData.type. updateList and setToDefaultValue reset the selection and
 * report it with needUpdate false, while a tap reports it with needUpdate true. Every change
 * rebinds all rows and posts a scroll that lines the selected item up with the list's left edge.
 * The RecyclerView used for scrolling is set only once the adapter is attached, so scrolling
 * before that does nothing.
 */
package net.ku.sm.ui.slider

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.util.HLLayoutManager
import net.ku.sm.util.extensions.addTouchAlphaEffect

class LiveSliderAdapter : RecyclerView.Adapter<LiveSliderAdapter.ViewHolder>() {

    /**
     * Current titles, replaced wholesale by updateList and indexed by selectPos.
     */
    private val dataList = arrayListOf<SliderData>()
    private var listener: OnItemClickListener? = null
    /**
     * Set in onAttachedToRecyclerView; while it is null, scrollToSelect does nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Index into dataList of the highlighted row; it is 0 after a reset even for an empty list,
     * which is why updateList checks isNotEmpty before reading it.
     */
    private var selectPos = 0

    /**
     * 最小Item寬度
     */
    private val minItemWidth by lazy {
        // Smaller of 16% of screen width and 65dp; e.g. a 1080px-wide screen at density 3 gives
        // min(172, 195) = 172px.
        minOf(
            (SmApp.appContext.resources.displayMetrics.widthPixels * (16 / 100f)).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, Resources.getSystem().displayMetrics).toInt()
        )
    }

    interface OnItemClickListener {
        /**
         * needUpdate is true only for a user tap; selection set by code passes false.
         */
        fun onItemClick(select: SliderData, needUpdate: Boolean)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val selectLine: View = itemView.findViewById(R.id.sm_select_line)

        /**
         * The line always takes the item colour, but bold text and a visible line appear only for
         * the selected row.
         */
        fun checkSelectStatus(data: SliderData, isSelect: Boolean) {
            selectLine.setBackgroundColor(data.color)
            if (isSelect) {
                tvTitle.typeface = Typeface.DEFAULT_BOLD
                selectLine.visibility = View.VISIBLE
            } else {
                tvTitle.typeface = Typeface.DEFAULT
                selectLine.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_itemview_main_title, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 更新清單
     * @param from 標題清單
     * @param focusScrollToSelect 強制更新
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(from: List<SliderData>, focusScrollToSelect: Boolean) {
        // Type of the current selection, or -1 when nothing is loaded, used to find the same item
        // again after the list is replaced.
        val saveSelectType = if (dataList.isNotEmpty()) {
            dataList[selectPos].type
        } else {
            -1
        }

        // True only when not forced and every element is equal by data-class equality (type, name,
        // color); rows are still rebound, but the scroll is skipped.
        val sameData =
            !focusScrollToSelect && from.size == dataList.size && from.indices.all { index ->
                from[index] == dataList[index]
            }

        dataList.clear()
        dataList.addAll(from)

        // Falls back to 0 when the saved type is absent; with duplicate types the last match wins
        // because the loop never stops early.
        selectPos = 0
        for ((index, data) in dataList.withIndex()) {
            if (data.type == saveSelectType) selectPos = index
        }

        // Reports the selection even when it did not change; an empty list reports nothing.
        dataList.getOrNull(selectPos)?.let { listener?.onItemClick(it, false) }

        notifyDataSetChanged()

        if (!sameData) {
            scrollToSelect()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]

        holder.tvTitle.apply {
            text = data.name
            minimumWidth = minItemWidth
            setTextColor(data.color)
        }

        holder.checkSelectStatus(data, (selectPos == position))

        // position is captured at bind time; the listener gets the tapped data before selectPos
        // moves, and the full rebind clears the old highlight and draws the new one.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(data, true)
            selectPos = position
            scrollToSelect()
            notifyDataSetChanged()
        }

        holder.itemView.addTouchAlphaEffect()
    }

    /**
     * 滑到選取位置
     */
    private fun scrollToSelect() {
        recyclerView?.run {
            // Posted so it runs after the layout requested by notifyDataSetChanged, once holders
            // for the new data exist.
            post {
                // Null when the selected row is not laid out at present, e.g. when it is scrolled
                // off screen.
                val targetView = findViewHolderForLayoutPosition(selectPos)

                targetView?.run {
                    // 修正最左側可見
                    val itemLeft = IntArray(2)
                    itemView.getLocationOnScreen(itemLeft)

                    val recycleViewLeft = IntArray(2)
                    getLocationOnScreen(recycleViewLeft)

                    // Scrolls by the gap between the item's and the list's left edges on screen,
                    // so a negative gap scrolls back and the item ends aligned with the list's
                    // left edge.
                    if (itemLeft[0] < recycleViewLeft[0]) {
                        scrollBy(itemLeft[0] - recycleViewLeft[0], 0)
                    } else {
                        scrollBy(itemLeft[0] - recycleViewLeft[0], 0)
                    }
                }

                // Fallback for a row that is not laid out: an HLLayoutManager is driven through
                // its scroll method, any other manager through scrollToPosition.
                if (targetView == null) {
                    val manager = layoutManager
                    if (manager is HLLayoutManager) {
                        manager.scroll(selectPos)
                    } else {
                        manager?.scrollToPosition(selectPos)
                    }
                }

                // 避免視覺dirty感
                if (visibility != View.VISIBLE) {
                    // A hidden list is shown only in a further posted task, queued after the
                    // scroll above.
                    post { visibility = View.VISIBLE }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setToDefaultValue() {
        // Selects the first row; for an empty list selectPos is still reset, but there is no
        // listener call, rebind or scroll.
        selectPos = 0
        if (dataList.size > selectPos) {
            listener?.onItemClick(dataList[selectPos], false)
            notifyDataSetChanged()
            scrollToSelect()
        }
    }
}
