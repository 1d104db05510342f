/*
 * Shows deposit sub-types as a grid-like list with one highlighted choice. Callers push the whole
 * state through update: the list, the selected index, the column count and whether logos show.
 * Each row is redrawn in two stages. onBindViewHolder sets the logo visibility, the selected or
 * unselected styling and the text size. ViewHolder.bind then sets visibility from the item's
 * status and attaches the click handlers. A click on a row whose status is not 2 rewrites the
 * adapter's selectPos, tells the listener and rebinds every row so the highlight moves. A status 2
 * click only calls onMaintainClick.
 */
package net.ku.ku.activity.deposit.adapter

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.bean.DepositSubType

class DepositSubTypeAdapterKt(private val listener: OnItemClickListener) : RecyclerView.Adapter<DepositSubTypeAdapterKt.ViewHolder>() {
    private var dataList: List<DepositSubType> = mutableListOf()
    /**
     * Index into dataList of the highlighted row, set by update or by a row click; a value outside
     * 0 until size highlights no row.
     */
    private var selectPos = 0
    /**
     * Only compared with 2 in onBindViewHolder: 3 or more columns pick the smaller text
     * dimensions, and 0 to 2 pick the normal ones.
     */
    private var spanCount = 0
    private var showLogo = true

    @SuppressLint("NotifyDataSetChanged")
    fun update(dataList: List<DepositSubType>, selectPos: Int, spanCount: Int, showLogo: Boolean) {
        this.dataList = dataList
        this.selectPos = selectPos
        this.spanCount = spanCount
        this.showLogo = showLogo
        notifyDataSetChanged()
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_deposit_sub_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        // The icon and both spacers switch together, so hiding logos also drops their spacing.
        holder.imgIcon.visibility = if (showLogo) View.VISIBLE else View.GONE
        holder.sp1.visibility = if (showLogo) View.VISIBLE else View.GONE
        holder.sp2.visibility = if (showLogo) View.VISIBLE else View.GONE

        holder.tvName.text = item.name
        Glide.with(holder.imgIcon).load(item.icon).into(holder.imgIcon)

        // 選擇效果
        if (position == selectPos) {
            holder.llDepositSubType.setBackgroundResource(R.drawable.btn_deposit_selected_background)
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.context, R.color.color_2782d7))
            holder.imgIcon.alpha = 1f
        } else {
            holder.llDepositSubType.setBackgroundResource(R.drawable.btn_deposit_option_background)
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.context, R.color.color_898989))
            holder.imgIcon.alpha = 0.5f
        }

        // 3個以上的存款方式, 文字大小縮小
        if (spanCount > 2) {
            // Dimensions come back in pixels, so COMPLEX_UNIT_PX applies them without scaling them
            // a second time.
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_title_text_size_smaller))
            holder.tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_maintain_text_size_smaller))
            holder.tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_maintain_text_size_smaller))
        } else {
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_title_text_size))
            holder.tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_maintain_text_size))
            holder.tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.resources.getDimension(R.dimen.deposit_sub_type_item_maintain_text_size))
        }

        // Runs last because bind may hide the whole row that was just styled.
        holder.bind(item, position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlMaintain: RelativeLayout = itemView.findViewById(R.id.rlMaintain)
        val llDepositSubType: LinearLayout = itemView.findViewById(R.id.llDepositSubType)
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val sp1: Space = itemView.findViewById(R.id.sp1)
        val sp2: Space = itemView.findViewById(R.id.sp2)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val tvDetailTitle: AppCompatTextView = itemView.findViewById(R.id.tvDetailTitle)
        val tvDetail: AppCompatTextView = itemView.findViewById(R.id.tvDetail)

        fun bind(item: DepositSubType, position: Int) {
            // Reset first, since a recycled view may have been hidden by an earlier status 0 item.
            itemView.visibility = View.VISIBLE
            // Status 0 hides the whole row, 1 hides the maintenance block, and any other value
            // shows the maintenance block.
            when (item.depositTypeValue.status) {
                0 -> itemView.visibility = View.GONE
                1 -> rlMaintain.visibility = View.GONE
                else -> {
                    rlMaintain.visibility = View.VISIBLE
                    item.depositTypeValue.depositType
                    item.depositTypeValue.depositType
                    // 維護時間為空時不顯示維護時間
                    val hasTime = item.depositTypeValue.createTimeForMaintain.isNotEmpty()
                    tvDetail.visibility = if (hasTime) View.VISIBLE else View.GONE
                }
            }

            itemView.setOnClickListener {
                // position is captured when the row is bound, so the click reports the index the
                // row had at that time.
                if (item.depositTypeValue.status == 2) {
                    listener.onMaintainClick(item)
                } else {
                    // selectPos belongs to the outer adapter (inner class), and the full redraw
                    // restyles both the old and the new selected rows.
                    selectPos = position
                    listener.onItemClick(item, position)
                    notifyDataSetChanged()
                }
            }

            // Opens the notice dialog only when the row's context is MainActivityKt; in any other
            // host the tap does nothing.
            tvDetail.setOnClickListener {
                val context = llDepositSubType.context
                if (context is MainActivityKt) {
                    context.showDepositNewsDialog(item.depositTypeValue)
                }
            }
        }
    }

    /**
     * onItemClick fires for selectable rows and onMaintainClick only for status 2 rows; one of
     * them is called per row click.
     */
    interface OnItemClickListener {
        fun onItemClick(item: DepositSubType, position: Int)
        fun onMaintainClick(item: DepositSubType)
    }
}
