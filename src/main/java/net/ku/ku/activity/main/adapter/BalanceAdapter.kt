/*
 * Shows transfer items as rows with a service name, then either a loading spinner, a maintenance
 * tip, or a formatted balance with a transfer-back button. setDataList swaps the list and
 * setLoading marks every item as loading. Neither method notifies the RecyclerView, so the caller
 * must request a redraw before rows change. Taps on a row and on its button go to
 * OnItemClickListener along with the bound item.
 */
package net.ku.ku.activity.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.util.KResourceUtil
import net.ku.ku.value.Constant

class BalanceAdapter(private var menuList: List<TransferItem>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<BalanceAdapter.ViewHolder>() {
    private var context: Context? = null

    interface OnItemClickListener {
        fun onItemClick(item: TransferItem?)
        fun onTransBackBtnClick(item: TransferItem?)
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    fun setDataList(list: List<TransferItem>) {
        menuList = list
    }

    /**
     * Changes the item objects in place, so the caller's list sees the flag too.
     */
    fun setLoading() {
        for (item in menuList) {
            item.isLoading = true
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_balance_menu, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are recycled, so each view is first reset to a default state and then adjusted for
     * this item. Without the reset, a row would keep the previous item's visibility and colours.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuList[position]
        holder.bind(item, listener)

        holder.progressBarLoading.visibility = View.VISIBLE
        holder.tvBalance.visibility = View.GONE
        holder.llLine.visibility = View.VISIBLE
        holder.btnBalanceTransBack.background = KResourceUtil.getSimpleBackground(
            R.color.color_30a8b6,
            null,
            2f
        )
        // INVISIBLE keeps the button's space in the row, so columns stay aligned when it is
        // hidden.
        holder.btnBalanceTransBack.visibility = View.INVISIBLE
        holder.tvService.text = item.title

        if (item.gameType == "SM") {
            holder.tvService.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.colorWhite
                )
            )
        } else {
            holder.tvService.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.colorWhite
                )
            )
        }

        // The last row drops its divider.
        if (position == itemCount - 1) {
            holder.llLine.visibility = View.GONE
        }

        if (item.isLoading) {
            holder.progressBarLoading.visibility = View.VISIBLE
            holder.tvBalance.visibility = View.GONE
        } else {
            holder.progressBarLoading.visibility = View.GONE
            holder.tvBalance.visibility = View.VISIBLE

            // A maintained item shows the tip in both texts' warning colour and leaves the
            // transfer-back button hidden.
            if (item.isMaintain) {
                val tip = AppApplication.applicationContext
                    .getString(R.string.fast_trans_dialog_maintain)
                holder.tvBalance.text = tip

                holder.tvService.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_FF7C80
                    )
                )
                holder.tvBalance.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_FF7C80
                    )
                )
            } else {
                holder.tvBalance.text = Constant.decimalFormat(item.balance)
                holder.tvBalance.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_91ff6d
                    )
                )

                // compareTo ignores scale, so 0.00 counts as zero and hides the button, while
                // 12.50 shows it.
                if (item.balance.compareTo(BigDecimal.ZERO) > 0) {
                    holder.btnBalanceTransBack.visibility = View.VISIBLE
                }
            }
        }

        // Ensures the spinner and the balance are never both shown.
        if (holder.tvBalance.visibility == View.VISIBLE) {
            holder.progressBarLoading.visibility = View.GONE
        } else if (holder.progressBarLoading.visibility == View.VISIBLE) {
            holder.tvBalance.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    /**
     * Widths are set to 0 so that each width comes from its weight: 1.5 for the name, 1.4 for the
     * balance area and 1.1 for the button. Out of a total weight of 4.0, the name gets 37.5%.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvService: AppCompatTextView = itemView.findViewById(R.id.tvService)
        val tvBalance: AppCompatTextView = itemView.findViewById(R.id.tvBalance)
        val llLine: View = itemView.findViewById(R.id.llLine)
        val btnBalanceTransBack: AppCompatButton = itemView.findViewById(R.id.btnBalanceTransBack)
        val progressBarLoading: ProgressBar = itemView.findViewById(R.id.progressBarLoading)

        init {
            val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f)
            tvService.layoutParams = layoutParams

            val layoutParams2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.4f)
            itemView.findViewById<View>(R.id.rlBalance).layoutParams = layoutParams2

            btnBalanceTransBack.layoutParams = LinearLayout.LayoutParams(
                0,
                AppApplication.applicationContext.resources.getDimension(
                    R.dimen.balance_window_item_btn_refund_height
                ).toInt(),
                1.1f
            )
            // Lets a long label wrap to two lines within the button's fixed height.
            btnBalanceTransBack.maxLines = 2
        }

        /**
         * Listeners are set on every bind, so a recycled holder reports its current item.
         */
        fun bind(item: TransferItem?, listener: OnItemClickListener) {
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }

            btnBalanceTransBack.setOnClickListener {
                listener.onTransBackBtnClick(item)
            }
        }
    }
}
