/*
 * Shows a row of sport category icons and tracks one selected Sport. Item size is computed once at
 * construction, so that spanCount items fill the screen's portrait width. updateList replaces the
 * data and settles the selection, then tells the listener whether there are more items than
 * columns. A click stores the selection and forwards the Sport to the listener. Binding gives the
 * selected item a fixed highlight and gives the other items touch feedback.
 */
package net.ku.sm.activity.view.rhall

import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Sport

/**
 * 分類列
 */
class RHallSliderAdapter(private val listener: OnItemClickListener) :
    RecyclerView.Adapter<RHallSliderAdapter.ViewHolder>() {

    private val dataList = mutableListOf<Sport>()
    /**
     * Starts as Sport.All, which may not be in dataList; in that case the lookups below return
     * null.
     */
    private var selectSport: Sport = Sport.All

    private val selectColor by lazy { ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ffdada) }
    private val touchDownColor by lazy { ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ebebeb) }

    // 根據螢幕寬度計算出的 Span 數量
    val spanCount: Int
    /**
     * Pixel width of each item, which is the portrait width divided by spanCount.
     */
    val itemWidth: Int

    // 資源檔定義的 Item 高度
    val itemHeight: Int

    /**
     * Runs once, so a later rotation or size change does not change these values.
     */
    init {
        val res = SmApp.appContext.resources

        // 1. 取得螢幕寬度 (橫向時取高度)
        val isPortrait = res.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidthPx = if (isPortrait) {
            res.displayMetrics.widthPixels
        } else {
            res.displayMetrics.heightPixels
        }

        // 2. 轉換為 dp (使用 displayMetrics.density)
        val screenWidthDp = screenWidthPx / res.displayMetrics.density

        // 3. 依螢幕寬度 (dp) 設定欄數
        spanCount = when {
            // The first match wins, so exactly 400dp gives 7 columns and exactly 600dp gives 8.
            screenWidthDp <= 400f -> 7
            screenWidthDp in 400f..600f -> 8
            else -> 9
        }

        // 4. 計算 Item 寬度
        val itemPercent = 100f / spanCount
        // Example: 1080px at density 3 is 360dp, which gives 7 columns; 1080 * (100/7) / 100
        // truncates to 154px.
        itemWidth = (screenWidthPx * itemPercent / 100).toInt()

        // 5. 計算 Item 高度 (高度 = 資源檔定義的高度)
        itemHeight = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_rhall_slider_bar_height)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sliderTouchBg: View = itemView.findViewById(R.id.sm_slider_touch_bg)
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.sm_img_icon)
    }

    interface OnItemClickListener {
        fun onItemClick(type: Sport, position: Int)
        fun showBtnVisible(show: Boolean)
    }

    /**
     * An empty list resets the selection to Sport.All. Otherwise it keeps currentSport, or else
     * the previous selection, if that is in the list, and falls back to the first item. Example:
     * list [A, B], previous C, no currentSport → A.
     */
    fun updateList(dataList: List<Sport>, currentSport: Sport? = null) {
        selectSport = if (dataList.isEmpty()) {
            Sport.All
        } else {
            val target = currentSport ?: selectSport
            dataList.firstOrNull { it == target } ?: dataList.first()
        }
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
        // True only when the items do not all fit in one row of spanCount columns.
        listener.showBtnVisible(itemCount > spanCount)
    }

    fun getCurrentSelect(): Sport? {
        return dataList.firstOrNull {
            it == selectSport
        }
    }

    /**
     * indexOf gives -1 when the Sport is absent, and that case maps to null.
     */
    fun getCurrentSelectPosition(): Int? {
        return dataList.indexOf(selectSport).takeIf { it > -1 }
    }

    /**
     * Sends the current selection to the listener again, using position 0 when the selection is
     * not in the list.
     */
    fun updateCurrentTypeData() {
        listener.onItemClick(
            type = selectSport,
            position = getCurrentSelectPosition() ?: 0
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.sm_item_rhall_slider, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]

        holder.itemView.apply {
            // The size is set again on every bind, so recycled views always get the computed size.
            layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight).apply {
                gravity = Gravity.CENTER
            }
            setOnClickListener {
                // The position is captured at bind time.
                selectSport = data
                listener.onItemClick(data, position)
            }
            if (data == selectSport) {
                // Clears any touch listener left over from a recycled binding, so the selected
                // highlight stays visible.
                setOnTouchListener(null)
                holder.sliderTouchBg.visibility = View.VISIBLE
                holder.sliderTouchBg.setBackgroundColor(selectColor)
            } else {
                // Receives two lambdas, one that shows the touch background and one that hides it.
                touchChangeSetting(
                    {
                        holder.sliderTouchBg.visibility = View.VISIBLE
                    },
                    {
                        holder.sliderTouchBg.visibility = View.GONE
                    }
                )
                // Resets to hidden with the grey press color, because a recycled holder may still
                // show the selected highlight.
                holder.sliderTouchBg.visibility = View.GONE
                holder.sliderTouchBg.setBackgroundColor(touchDownColor)
            }
        }

        holder.imgIcon.apply {
            // A null drawable becomes 0, which clears the background.
            setBackgroundResource(data.roomDrawableOn ?: 0)
        }
    }
}
