/*
 * Shows deposit sub-types as a selectable grid of cards. The caller pushes a list, the selected
 * index and the column count through update, and then every card is redrawn. Each bind styles the
 * card by selection, column count and the logo flag, and the holder's bind then applies the item's
 * status. A click on an open card moves selectPos, tells the listener and redraws every card. A
 * click on a card under maintenance goes only to onMaintainClick and leaves the selection alone.
 */
package net.ku.ku.activity.deposit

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
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.bean.DepositSubType
import net.ku.ku.data.bean.DepositTypeValue

/**
 * The adapter's only mutable state is dataList, selectPos, spanCount and showLogo. update and the
 * card click handler are the only places that write to it.
 */
class DepositSubTypeAdapter(private val listener: OnItemClickListener) : RecyclerView.Adapter<DepositSubTypeAdapter.ViewHolder>() {
    // 資料
    private var dataList: List<DepositSubType> = ArrayList()
    // 選取的項目
    private var selectPos: Int = 0
    // 幾個欄位
    private var spanCount: Int = 0
    // 是否顯示 LOGO
    private var showLogo = true

    /**
     * 更新資料
     */
    fun update(dataList: List<DepositSubType>, selectPos: Int, spanCount: Int, showLogo: Boolean) {
        // The given list is held as passed, and getItemCount and onBindViewHolder read it
        // directly.
        this.dataList = dataList
        this.selectPos = selectPos
        this.spanCount = spanCount
        this.showLogo = showLogo
        // A full rebind is used because selectPos, spanCount and showLogo change the look of every
        // card, not just the cards whose data changed.
        notifyDataSetChanged()
    }

    /**
     * 建立項目佈景
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.itemview_deposit_sub_type, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * 設定項目資料
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 取得入款類型
        val subType = dataList[position]
        // 是否顯示 LOGO
        holder.imgIcon.visibility = if (showLogo) {
            // The icon and both spacers follow the same flag, so with showLogo false the name sits
            // without the gaps meant for the logo.
            View.VISIBLE
        } else {
            View.GONE
        }
        // 是否顯示 LOGO
        holder.sp1.visibility = if (showLogo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // 是否顯示 LOGO
        holder.sp2.visibility = if (showLogo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // 入款類型名稱
        holder.tvName.text = subType.name
        // 入款類型 ICON
        Glide.with(holder.imgIcon)
            .load(subType.icon)
            .into(holder.imgIcon)
        // 若為選取
        if (position == selectPos) {
            // 高亮顯示
            holder.llDepositSubType.setBackgroundResource(R.drawable.btn_deposit_selected_background)
            // The selected card gets the highlighted background, blue text and a fully opaque
            // icon.
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.context, R.color.color_2782d7))
            holder.imgIcon.alpha = 1f
        }
        // 若為未選取
        else {
            // 未選取
            holder.llDepositSubType.setBackgroundResource(R.drawable.btn_deposit_option_background)
            // Both branches set the background, the text colour and the icon alpha, because
            // recycled holders would otherwise keep the selected styling. Unselected icons are
            // dimmed to half opacity.
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.context, R.color.color_898989))
            holder.imgIcon.alpha = 0.5f
        }
        // 若顯示 3 欄以上
        if (spanCount > 2) {
            // 調整字型大小
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_title_text_size_smaller))
            // 調整字型大小
            holder.tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_maintain_text_size_smaller))
            // 調整字型大小
            holder.tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_maintain_text_size_smaller))
        }
        // 預設欄數
        else {
            // 調整字型大小
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_title_text_size))
            // 調整字型大小
            holder.tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_maintain_text_size))
            // 調整字型大小
            holder.tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppApplication.applicationContext.getResources()
                .getDimension(R.dimen.deposit_sub_type_item_maintain_text_size))
        }
        // 綁定
        holder.bind(subType, position)
    }

    /**
     * 項目個數
     */
    override fun getItemCount(): Int {
        // The item count follows whatever list the last update supplied, and is zero before the
        // first update.
        return dataList.size
    }

    /**
     * 項目
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This maintenance overlay is only visible when the status is neither 0 nor 1.
         */
        val rlMaintain: RelativeLayout = itemView.findViewById(R.id.rlMaintain)
        val llDepositSubType: LinearLayout = itemView.findViewById(R.id.llDepositSubType)
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val sp1: Space = itemView.findViewById(R.id.sp1)
        val sp2: Space = itemView.findViewById(R.id.sp2)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val tvDetailTitle: AppCompatTextView = itemView.findViewById(R.id.tvDetailTitle)
        val tvDetail: AppCompatTextView = itemView.findViewById(R.id.tvDetail)

        /**
         * 綁定
         */
        fun bind(item: DepositSubType, position: Int) {
            // 顯示
            itemView.visibility = View.VISIBLE
            // 判斷狀態
            when (item.depositTypeValue.status) {
                // 隱藏
                0 -> {
                    itemView.visibility = View.GONE
                }
                // 開放
                1 -> {
                    rlMaintain.visibility = View.GONE
                }
                // 維護
                else -> {
                    rlMaintain.visibility = View.VISIBLE
                    // Under maintenance, the detail link shows only when a createTime is present.
                    // For DEPOSIT_TYPE_ONLINE_PAY that value comes from the cached entry at index
                    // 0, for DEPOSIT_TYPE_BANK_SCAN from the entry at index 4, and for every other
                    // type from the item's own value.
                    when (item.depositTypeValue.depositType) {
                        DepositTypeValue.DEPOSIT_TYPE_ONLINE_PAY -> {
                            tvDetail.visibility = if (KuCache.getInstance().getDepositTypeValue(0).createTime.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                // 隱藏
                                View.GONE
                            }
                        }
                        DepositTypeValue.DEPOSIT_TYPE_BANK_SCAN -> {
                            // 顯示
                            tvDetail.visibility = if (KuCache.getInstance().getDepositTypeValue(4).createTime.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                // 隱藏
                                View.GONE
                            }
                        }
                        else -> {
                            // 顯示
                            tvDetail.visibility = if (item.depositTypeValue.createTime.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                // 隱藏
                                View.GONE
                            }
                        }
                    }
                }
            }
            // 點選項目
            itemView.setOnClickListener {
                // 若為維護
                if (item.depositTypeValue.status == 2) {
                    // Only status 2 is routed here, so selectPos and the highlight stay unchanged.
                    listener.onMaintainClick(item)
                }
                // 若為非維護
                else {
                    // 選取的項目
                    selectPos = position
                    listener.onItemClick(item)
                    // A full redraw is needed so that the previously highlighted card also reverts
                    // to the unselected style.
                    notifyDataSetChanged()
                }
            }
            // 查看說明事件
            tvDetail.setOnClickListener {
                (llDepositSubType.context as? MainActivityKt)?.showDepositNewsDialog(item.depositTypeValue)
            }
        }
    }

    /**
     * Implemented by the caller to react to card clicks. An open card goes to onItemClick and a
     * card under maintenance goes to onMaintainClick.
     */
    interface OnItemClickListener {
        fun onItemClick(item: DepositSubType)

        fun onMaintainClick(item: DepositSubType)
    }
}
