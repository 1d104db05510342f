/*
 * Keeps one list of items and one selected item, and shows them in a horizontal RecyclerView
 * through the inner adapter. When the expand toggle is shown, it also shows them in the view's
 * content area, with one holder built per item. The listener creates and binds every holder,
 * decides whether the toggle is shown, and performs the scrolling. Checking the toggle collapses
 * the view and scrolls to the selection, while unchecking it expands the view. updateDataList
 * fills all state, and later selection changes rebind only the affected content holders.
 */
package net.ku.sm.ui.slider

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 中間區帶
 *
 */
class SliderHelper<T, VH : RecyclerView.ViewHolder>(
    val view: SmSliderView,
    val listener: SliderListener<T, VH>
) {
    /**
     * updateDataList resets this to an equal element of the new list, or to the first element
     * (null when the list is empty), while updateSelect stores whatever value it is given.
     */
    var selectData: T? = null
        private set
    val dataList: MutableList<T> = mutableListOf()
    val adapter: SportSliderAdapter = SportSliderAdapter()
    /**
     * Content-area holders paired with their data; filled only when the toggle is shown, and
     * rebound in place by notifyDataSetChanged and updateSelect.
     */
    private val holderList = mutableListOf<Pair<T, VH>>()

    init {
        view.rvSlider.adapter = adapter
        view.tbVisible.setOnCheckedChangeListener { _, isChecked ->
            listener.customBtnVisible(view.tbVisible.isChecked, view.tbVisible, view.btnVisible)
            if (isChecked) {
                view.collapse()
                // Lookup is by equality; if the selection is not in the list, nothing is scrolled.
                val index = dataList.indexOfFirst { it == selectData }
                if (index > -1) {
                    listener.scrollToSelect(view.rvSlider, dataList, index)
                }
            } else {
                view.expand()
            }
        }
        // The checked listener fires only on changes, so the initial button styling for the
        // current state is applied here once.
        listener.setBtnVisibleTouchEvent(view.tbVisible, view.btnVisible)
        listener.customBtnVisible(view.tbVisible.isChecked, view.tbVisible, view.btnVisible)
    }

    fun updateDataList(dataList: List<T>, selectData: T? = this.selectData) {
        val canVisible = listener.isShowBtnVisible(dataList)
        if (canVisible) {
            view.showBtnVisible()
        } else {
            view.hideBtnVisible()
        }
        this.dataList.clear()
        this.dataList.addAll(dataList)
        // Example: an old selection that equals an element of the new list is kept, a missing one
        // falls back to the first item, and an empty list gives null.
        this.selectData = selectData?.let { sd -> dataList.firstOrNull { it == sd } } ?: dataList.firstOrNull()

        adapter.notifyDataSetChanged()
        // Cleared even when the toggle will be hidden, so stale holders from the previous list
        // never stay in the content area.
        holderList.clear()
        view.clearContentView()

        // With the toggle hidden, the items appear only in the RecyclerView.
        if (!canVisible) {
            return
        }

        // Every item gets its own holder here; nothing is recycled.
        this.dataList.forEach { data ->
            val holder: VH = listener.onCreateViewHolder(view)

            listener.onBindViewHolder(holder, data, data == this.selectData)
            view.addContentView(holder.itemView)
            holderList.add(Pair(data, holder))
        }
    }

    /**
     * Rebinds both the adapter rows and every content holder with the current selection.
     */
    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
        holderList.forEach { (data, holder) ->
            listener.onBindViewHolder(holder, data, this.selectData == data)
        }
    }

    fun updateSelect(selectData: T?, doScroll: Boolean = true) {
        var prevHasDone = false
        var nextHasDone = false

        // Only the first holder matching the old selection is rebound as unselected, and only the
        // first matching the new one as selected.
        holderList.distinct().forEach { (data, holder) ->
            if (!prevHasDone && this@SliderHelper.selectData == data) {
                listener.onBindViewHolder(holder, data, false)
                prevHasDone = true
            }
            if (!nextHasDone && selectData == data) {
                listener.onBindViewHolder(holder, data, true)
                nextHasDone = true
            }
            if (prevHasDone && nextHasDone) {
                return@forEach
            }
        }
        // Assigned after the loop, so the loop above can still compare against the old selection.
        this.selectData = selectData
        adapter.notifyDataSetChanged()
        if (doScroll) {
            // Posted so the scroll runs after the adapter change is laid out; an item not found
            // scrolls to position 0.
            view.post {
                val index = dataList.indexOfFirst { it == selectData }
                listener.scrollToSelect(view.rvSlider, dataList, if (index > -1) index else 0)
            }
        }
    }

    fun scrollToPosition(position: Int) {
        listener.scrollToSelect(view.rvSlider, dataList, position)
    }

    /**
     * Changes only the field; no holder is rebound and the adapter is not notified.
     */
    fun setToDefaultValue() {
        selectData = dataList.firstOrNull()
    }

    fun collapse() {
        // Setting checked triggers the listener in init (collapse and scroll) only if the toggle
        // was unchecked before.
        view.tbVisible.isChecked = true
    }

    /**
     * Expanded means the toggle is unchecked.
     */
    fun isExpand() = !view.tbVisible.isChecked

    fun canExpand() = view.btnVisibleIsShowing()

    inner class SportSliderAdapter : RecyclerView.Adapter<VH>() {
        // Adapter rows come from the same listener factory as the content holders.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = listener.onCreateViewHolder(parent)

        override fun onBindViewHolder(holder: VH, position: Int) {
            val data = dataList[position]
            listener.onBindViewHolder(holder, data, data == selectData)
        }

        override fun getItemCount(): Int = dataList.size

    }
}
