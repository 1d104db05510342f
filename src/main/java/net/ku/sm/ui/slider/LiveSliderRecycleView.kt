/*
 * Horizontal title strip that sets itself up: init installs a LinearLayoutManager and a private
 * LiveSliderAdapter, and both public methods forward to that adapter. Because the manager is a
 * plain LinearLayoutManager, the adapter's fallback for rows that are not laid out uses
 * scrollToPosition.
 */
package net.ku.sm.ui.slider

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @deprecated 已棄用，換成同於體育大廳的 SmSliderView，有展開收合功能
 */
@Deprecated("已棄用，換成同於體育大廳的 SmSliderView，有展開收合功能")
class LiveSliderRecycleView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Adapter
    private val sliderAdapter: LiveSliderAdapter by lazy { LiveSliderAdapter() }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Assigning adapter triggers onAttachedToRecyclerView, which gives the adapter this view
        // for scrollToSelect.
        adapter = sliderAdapter
    }

    /**
     * 更新清單
     * @param list 標題清單
     * @param focusScrollToSelect 強制更新
     */
    fun updateList(list: List<SliderData>, focusScrollToSelect: Boolean) = sliderAdapter.updateList(list, focusScrollToSelect)

    /**
     * 設定監聽
     * @param listener 監聽
     */
    fun setOnItemClickListener(listener: LiveSliderAdapter.OnItemClickListener) = sliderAdapter.setOnItemClickListener(listener)
}
