/*
 * Lists rebate match amounts as tappable rows, each showing matchAmount cut to a whole number.
 * Each bind first clears the selected look, then restores it for the row at mIndex. A tap passes
 * the cut amount to the listener and records the row as mIndex.
 */
package net.ku.ku.activity.deposit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal

import net.ku.ku.R
import net.ku.ku.data.api.response.MatchAccountResp
import net.ku.ku.util.MxImageView

class RebateItemAdapter(private var context: Context?, private var topUpItemList: List<MatchAccountResp>?, private var mListener: OnItemClickListener) : RecyclerView.Adapter<RebateItemAdapter.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * -1 means no row is selected; it is set only by a tap.
     */
    private var mIndex = -1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.context = recyclerView.context
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_rebate_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The layout params are replaced on every bind, so each row fills the width whatever
        // params the inflated layout had.
        holder.itemView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These resets undo the selected look a recycled holder may carry.
        holder.rootView.isSelected = false
        holder.tvTopUpItem.isSelected = false
        holder.ivTopUpItem.visibility = View.GONE
        holder.ivTopUpItem2.visibility = View.GONE
        // setScale(0, ROUND_DOWN) cuts toward zero, so 123.99 shows as "123" and -1.5 as "-1"; a
        // null list entry or amount shows as "null".
        holder.tvTopUpItem.text = topUpItemList?.get(position)?.matchAmount?.setScale(0, BigDecimal.ROUND_DOWN).toString()
        holder.rootView.setOnClickListener {
            // A null entry or amount is sent as BigDecimal.ZERO.
            mListener.onItemClick(topUpItemList?.get(position)?.matchAmount?.setScale(0, BigDecimal.ROUND_DOWN) ?: BigDecimal.ZERO)
            // The highlight for this index appears when the row is next bound.
            mIndex = position
        }

        if (mIndex == position) {
            holder.rootView.isSelected = true
            holder.tvTopUpItem.isSelected = true
            holder.ivTopUpItem.visibility = View.VISIBLE
            holder.ivTopUpItem2.visibility = View.VISIBLE
        }
    }


    override fun getItemCount(): Int {
        return topUpItemList?.size ?: 0
    }

    /**
     * Every row uses the same layout, so a single view type is returned.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var rootView: RelativeLayout = itemView.findViewById(R.id.rootView)
        var tvTopUpItem: TextView = itemView.findViewById(R.id.tvTopUpItem)
        var ivTopUpItem: MxImageView = itemView.findViewById(R.id.ivTopUpItem)
        var ivTopUpItem2: AppCompatImageView = itemView.findViewById(R.id.ivTopUpItem2)
    }

    fun interface OnItemClickListener {
        fun onItemClick(point: BigDecimal)
    }
}
