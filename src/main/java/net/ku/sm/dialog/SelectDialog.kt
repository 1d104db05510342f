/*
 * Shows a list of named entries in a full-screen dim dialog, highlights the selected one and
 * reports choices to an OnItemClickListener. The list and the selected index live in a
 * SelectDataManager that both the dialog methods and the inner adapter read, so the manager must
 * be updated before the adapter is notified. Widths only grow: the title, the widest item name and
 * a resource minimum all feed minDialogWidth, which sizes the divider, the list and each row.
 * After each data update, the list height is recomputed on a later frame from the first row's
 * height and capped near the screen height.
 */
package net.ku.sm.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min
import net.ku.sm.R
import net.ku.sm.util.SelectDataManager
import net.ku.sm.util.SelectDataManager.SelectData
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting

@SuppressLint("ClickableViewAccessibility")
class SelectDialog<T>(context: Context) : Dialog(context, R.style.sm_fullScreenDimDialog) {
    private val tvBg: TextView
    private val rvSelect: RecyclerView
    private val ivClose: AppCompatImageView
    private val clContent: ConstraintLayout
    private val rlRoot: RelativeLayout
    private val tvTitle: AppCompatTextView
    private val vLine: View
    private val adapter = SelectAdapter()
    private var listener: OnItemClickListener<T>? = null
    private var selectDataManager: SelectDataManager<T> = SelectDataManager()

    internal var defaultColor: Int = ContextCompat.getColor(context, R.color.sm_color_black) //一般的文字顏色
    internal var defaultTouchColor: Int = ContextCompat.getColor(context, R.color.sm_color_ff7575) //點下去還沒換顏色前的文字顏色
    private var selectTextColor: Int = ContextCompat.getColor(context, R.color.sm_color_white) //被選擇到的文字顏色
    private var selectBackgroundColor: Int = ContextCompat.getColor(context, R.color.sm_color_tone_second) //被選擇到的背景顏色
    /**
     * Corner radius of the rounded background drawn behind the selected row only.
     */
    private val gdCornerRadius: Float = context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_background_corner_radius)
    /**
     * Widest item text plus paddings seen so far; it starts at 0 and never decreases, so a shorter
     * list loaded after a longer one keeps the wider size.
     */
    private var minItemWidth: Int = 0
    var itemGravity: Int = Gravity.CENTER //內部data的文字顯示在item內的方位，預設為置中
    /**
     * 5dp in pixels, counted on both sides of a row when the minimum item width is computed.
     */
    private val layoutPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
    /**
     * Starts at the resource minimum and is only ever raised by setTitle and resetLineWidth.
     */
    private var minDialogWidth: Int
    private val listMinHeight: Int
    private val listMaxHeight: Int
    /**
     * Gap that ItemDecoration puts above every row; it is also added per row when the list height
     * is computed.
     */
    private val margin: Int
    /**
     * Added once after all rows when the list height is computed.
     */
    private val listBottomPadding: Int
    private val closeBtnSize: Int

    init {
        val view = View.inflate(context, R.layout.sm_dialog_select, null)
        setContentView(view)

        tvBg = view.findViewById(R.id.sm_tv_bg)
        rvSelect = view.findViewById(R.id.sm_rv_select)
        ivClose = view.findViewById(R.id.sm_img_close)
        clContent = view.findViewById(R.id.sm_cl_content)
        rlRoot = view.findViewById(R.id.sm_rl_root)
        tvTitle = view.findViewById(R.id.sm_tv_title)
        vLine = view.findViewById(R.id.sm_v_line)

        //圓角背景
        val gd = GradientDrawable()
        // Content card corners are a fixed 13dp, separate from the selected-row radius.
        gd.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, Resources.getSystem().displayMetrics)
        gd.setColor(ContextCompat.getColor(context, R.color.sm_color_white))
        clContent.background = gd

        closeBtnSize = context.resources.getDimensionPixelSize(R.dimen.sm_select_dialog_icon_close_size)
        minDialogWidth = context.resources.getDimensionPixelSize(R.dimen.sm_select_dialog_min_width)
        listMinHeight = context.resources.getDimensionPixelSize(R.dimen.sm_select_dialog_list_min_height)
        // Example: on a 2000px-high screen at density 3, 45dp is 135px, so the cap is 2000 * 0.85
        // - 135 = 1565px.
        listMaxHeight = (context.resources.displayMetrics.heightPixels * 0.85f - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics).toInt()).toInt()
        margin = context.resources.getDimensionPixelSize(R.dimen.sm_select_dialog_item_top_and_bottom_padding)
        listBottomPadding = context.resources.getDimensionPixelSize(R.dimen.sm_select_dialog_item_top_and_bottom_padding)

        rvSelect.setHasFixedSize(true)
        rvSelect.addItemDecoration(ItemDecoration(margin))
        rvSelect.adapter = adapter
        rvSelect.layoutManager = LinearLayoutManager(context)
        rvSelect.minimumHeight = listMinHeight
        ivClose.setOnClickListener { dismiss() }
        ivClose.addTouchAlphaEffect(ivClose, 0.5f)
        rlRoot.setOnClickListener { dismiss() }
    }

    fun setTitle(title: String) {
        tvTitle.text = title
        // Reserves room for two close-button widths beside the title; for example, a 300px title
        // with 60px buttons needs 420px, and a 500px minimum stays at 500.
        minDialogWidth = max(tvTitle.paint.measureText(title).toInt() + closeBtnSize * 2, minDialogWidth)
        resetLineWidth()
    }

    /**
     * Folds minItemWidth into minDialogWidth, then writes the result into the divider and list
     * layout params without requesting a layout itself.
     */
    private fun resetLineWidth() {
        minDialogWidth = max(minItemWidth, minDialogWidth)
        vLine.layoutParams.width = minDialogWidth
        rvSelect.layoutParams.width = minDialogWidth
    }

    private fun resetListMaxHeight() {
        // Posted so that it runs after the adapter change has been laid out and the first child
        // has a measured height.
        rvSelect.post {
            // With an empty list, rvSelect[0] throws; the failure is swallowed and the previous
            // height is kept.
            runCatching {
                val holder = rvSelect.getChildViewHolder(rvSelect[0])
                val targetHeight = holder.itemView.height + margin
                // Assumes every row is as tall as the first; for example, 100px rows with a 20px
                // margin give 120 per row, and 10 rows plus 20px bottom padding give 1220px, which
                // is then capped at listMaxHeight.
                val allTargetHeight = targetHeight * adapter.itemCount + listBottomPadding
                val finalHeight = min(allTargetHeight, listMaxHeight)
                rvSelect.layoutParams.height = finalHeight
                rvSelect.requestLayout()
            }
        }
    }


    fun setListener(listener: OnItemClickListener<T>) {
        this.listener = listener
    }

    fun setTextColor(@ColorRes colorRes: Int) {
        selectTextColor = ContextCompat.getColor(context, colorRes)
    }

    fun setTextBackgroundColor(@ColorRes colorRes: Int) {
        selectBackgroundColor = ContextCompat.getColor(context, colorRes)
    }

    fun setTouchDownTextColor(@ColorRes color: Int) {
        defaultTouchColor = ContextCompat.getColor(context, color)
    }

    /**
     * Always resets the selection to index 0 and, unlike the three-argument overload, does not
     * notify the listener.
     */
    fun updateDataList(dataList: List<SelectData<T>>) {
        updateMinWidthByData(dataList)
        selectDataManager.updateList(dataList)
        selectDataManager.updateSelected(0)
        adapter.notifyDataSetChanged()
        resetListMaxHeight()
    }

    private fun updateMinWidthByData(dataList: List<SelectData<T>>) {
        val paddingPx = context.resources.getDimension(R.dimen.sm_select_dialog_item_padding)
        // Measures each name with a bold paint at the item text size so the widest entry decides
        // the row width.
        val maxTextWidth = Paint().apply {
            textSize = context.resources.getDimension(R.dimen.sm_select_dialog_item_text_size)
            typeface = Typeface.DEFAULT_BOLD
        }.let { paint ->
            dataList.fold(0f) { acc, item ->
                kotlin.math.max(paint.measureText(item.name), acc)
            }
        }
        // Example: a 200px widest name, 16px item padding and 15px layout padding give 200 + 32 +
        // 30 = 262; the +1 covers the fraction lost by toInt, giving 263.
        minItemWidth = minItemWidth.coerceAtLeast((maxTextWidth + paddingPx * 2 + layoutPadding * 2).toInt() + 1)
        resetLineWidth()
    }

    fun updateDataList(dataList: List<SelectData<T>>, selectPos: Int, getData: Boolean) {
        updateMinWidthByData(dataList)
        selectDataManager.updateList(dataList)
        selectDataManager.updateSelected(selectPos)
        // The listener hears about the new selection, with getData passed through, before the rows
        // are rebound, and only when the manager reports selected data.
        selectDataManager.selectedData?.let {
            listener?.onClick(selectPos, it, getData)
        }
        adapter.notifyDataSetChanged()
        resetListMaxHeight()
    }

    fun getDataList() = selectDataManager.list

    /**
     * Does not rebind the rows, so the highlight follows only at the next notify, such as the one
     * in show().
     */
    fun updateSelect(position: Int, getData: Boolean) {
        selectDataManager.updateSelected(position)
        selectDataManager.selectedData?.let {
            listener?.onClick(position, it, getData)
        }
    }

    fun isEmpty() = selectDataManager.list.isEmpty()

    /**
     * An out-of-range selected index, including any index into an empty list, yields null instead
     * of throwing.
     */
    fun getSelectData() = if (selectDataManager.selectedPos in selectDataManager.list.indices) {
        selectDataManager.list[selectDataManager.selectedPos]
    } else {
        null
    }

    override fun show() {
        // Rebinds every row before showing so that selections changed through updateSelect are
        // drawn.
        adapter.notifyDataSetChanged()
        super.show()
    }

    inner class SelectAdapter : RecyclerView.Adapter<SelectAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.sm_select_dialog_itemview, parent, false)
            )
        }

        override fun getItemCount(): Int = selectDataManager.list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.apply {
                // Unselected rows get press-colour feedback; the selected row's touch listener is
                // cleared because a recycled view may still carry one from an earlier binding.
                if (position != selectDataManager.selectedPos) {
                    touchChangeSetting({
                        holder.tvName.setTextColor(defaultTouchColor)
                    }, {
                        holder.tvName.setTextColor(defaultColor)
                    })
                } else {
                    //為選取後的item移除所有ontouch設定
                    setOnTouchListener(null)
                }

                // Stores the holder's current adapter position as selected, reports it to the
                // listener with getData true, then closes the dialog.
                setOnClickListener {
                    selectDataManager.updateSelected(holder.adapterPosition)
                    listener?.onClick(position, selectDataManager.list[selectDataManager.selectedPos], true)
                    dismiss()
                }
                // Every row takes the shared dialog width so that highlights line up with the
                // divider.
                layoutParams.width = minDialogWidth
            }

            holder.tvName.apply {
                gravity = itemGravity
                text = selectDataManager.list[position].name

                // The selected row gets a fresh rounded drawable in the selection colour; other
                // rows drop any background left from reuse.
                if (position == selectDataManager.selectedPos) {
                    setTextColor(selectTextColor)
                    val gd = GradientDrawable()
                    gd.setColor(selectBackgroundColor)
                    gd.cornerRadius = gdCornerRadius
                    background = gd
                } else {
                    setTextColor(defaultColor)
                    background = null
                }
            }

            // Called after the default styling so the listener can override anything set above.
            listener?.customItemSetting(holder, position)
        }

        inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
            val tvName: TextView = item.findViewById(R.id.sm_tv_name)
        }
    }

    /**
     * Adds the margin above every row and nothing on the other sides; views without an adapter
     * position, such as rows being removed, get no offset.
     */
    class ItemDecoration(val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            parent.getChildAdapterPosition(view).let { pos ->
                if (pos == RecyclerView.NO_POSITION) {
                    return
                }

                outRect.top = margin
                outRect.bottom = 0
                outRect.left = 0
                outRect.right = 0
            }
        }
    }

    /**
     * customItemSetting defaults to doing nothing, so implementers only need onClick.
     */
    interface OnItemClickListener<T> {
        fun onClick(position: Int, data: SelectDataManager.SelectData<T>, getData: Boolean)

        fun customItemSetting(holder: SelectDialog<T>.SelectAdapter.ViewHolder, position: Int) = Unit
    }
}
