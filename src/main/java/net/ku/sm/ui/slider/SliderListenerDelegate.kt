/*
 * Implements the slider callbacks for SliderData items: binds title text, color, padding and
 * selection state, and forwards taps to onItemClick. measureText gives each item an estimated
 * width, and those estimates drive two decisions. One is whether the items together exceed maxW,
 * which shows the toggle. The other is how many pixels to scroll from the first visible item to
 * the target.
 */
package net.ku.sm.ui.slider

import android.content.Context
import android.content.res.Resources
import android.text.TextPaint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.util.extensions.addTouchAlphaEffect

class SliderListenerDelegate(
    var context: Context,
    var onItemClick: (SliderData) -> Unit
) : SliderListener<SliderData, LiveSliderAdapter.ViewHolder> {
    /**
     * Starts as the screen width; replaced by the two-argument isShowBtnVisible.
     */
    private var maxW: Int = context.resources.displayMetrics.widthPixels
    private var textPaint: TextPaint = TextPaint()
    private val padding = context.resources.getDimensionPixelSize(R.dimen.sm_slider_item_padding)

    init {
        textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.sm_sport_slider_item_width).toFloat()
    }

    override fun customBtnVisible(isCheck: Boolean, img: ToggleButton, bg: View) {
        super.customBtnVisible(isCheck, img, bg)
    }

    override fun onBindViewHolder(vh: LiveSliderAdapter.ViewHolder, data: SliderData, isSelect: Boolean) {
        vh.tvTitle.apply {
            // Uses the same padding that measureText adds on both sides, so estimates match the
            // laid-out width.
            this.setPadding(padding, 0, padding, 0)
            this.text = data.name
            this.setHeight(context.resources.getDimensionPixelSize(R.dimen.sm_main_slider_height))
            this.setTextColor(data.color)
        }
        vh.checkSelectStatus(data, isSelect)
        // The click listener is replaced on every bind, so it always reports the data last bound.
        vh.itemView.setOnClickListener {
            onItemClick(data)
        }
        vh.itemView.addTouchAlphaEffect()
    }

    override fun onCreateViewHolder(parent: ViewGroup): LiveSliderAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Not attached here, because the RecyclerView or SliderHelper adds the view itself.
        val view = inflater.inflate(R.layout.sm_itemview_main_title, parent, false)
        return LiveSliderAdapter.ViewHolder(view)
    }

    fun isShowBtnVisible(dataList: List<SliderData>, maxWidth: Int): Boolean {
        // Stored, so later one-argument calls, such as those from SliderHelper.updateDataList, use
        // this width too.
        this.maxW = maxWidth
        return isShowBtnVisible(dataList)
    }

    /**
     * Stops at the first item where the running total passes maxW. Example: maxW 1080 with items
     * of 400 gives 400, 800, then 1200, so it returns true at the third item. An empty list
     * returns false.
     */
    override fun isShowBtnVisible(dataList: List<SliderData>): Boolean {
        var totalWidth = 0f
        dataList.forEach { data ->
            totalWidth += measureText(data.name)
            if (totalWidth > maxW) {
                return true
            }
        }
        return false
    }

    override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
        img.addTouchAlphaEffect()
        bg.addTouchAlphaEffect(img)
    }

    override fun scrollToSelect(rv: RecyclerView, dataList: List<SliderData>, position: Int) {
        rv.stopScroll()
        val lm = rv.layoutManager as? LinearLayoutManager
        val leftIndex = lm?.findFirstVisibleItemPosition()

        // findFirstVisibleItemPosition yields -1 when nothing is laid out, which falls through to
        // scrollToPosition.
        if (leftIndex != null && leftIndex > -1) {
            // Starts from the first visible item's x, which is negative when it is partly off the
            // left edge. Example: leftIndex 2 at x -20, target 4, and items 2 and 3 estimated at
            // 100 and 150 give 230. scrollBy(230) brings item 4 to the left edge.
            var scrollX = rv.findViewHolderForLayoutPosition(leftIndex)?.itemView?.x ?: 0f

            // 0 找差值
            if (leftIndex > position) {
                // 0.1 選到 select 在 view 左邊, 往左 scroll 為負
                for (index in position until leftIndex) {
                    scrollX -= measureText(dataList[index].name)
                }
            } else if (leftIndex < position) {
                // 0.2 選到 select 在 view 右邊, 往右 scroll 為正
                for (index in leftIndex until position) {
                    scrollX += measureText(dataList[index].name)
                }
            }

            // 1 開始 scroll 到 select
            rv.scrollBy(scrollX.toInt(), 0)
        } else {
            // 2 沒有 LinearLayoutManager 或找不到左邊 index, 直接 scroll 到 select
            rv.scrollToPosition(position)
        }
    }

    /**
     * Estimated item width is the text width plus padding on both sides, never less than 30dp in
     * system display metrics.
     */
    private fun measureText(text: String) = maxOf(textPaint.measureText(text) + padding * 2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics))
}
