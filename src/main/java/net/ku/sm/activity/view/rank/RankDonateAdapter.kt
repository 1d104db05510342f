/*
 * Lists donation leaderboard entries of type WsData.LDB, one row per entry, with colours and touch
 * backgrounds fixed at construction. updateList replaces the whole list and redraws every row.
 * onBindViewHolder then picks a rank medal or a plain number, the level icon, name and dollar
 * amount, and hides the divider under the last row. The touch backgrounds are nullable, so a null
 * one leaves the row with no background while pressed or released.
 */
package net.ku.sm.activity.view.rank

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.getSMAccountLevelIcon
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Constant

class RankDonateAdapter(
    val rankColor: Int,
    val nameColor: Int,
    val bottomLineColor: Int,
    val donateAmountColor: Int,
    val beautyTouchDownBackground: Drawable?,
    val itemBackground: Drawable?,
) : RecyclerView.Adapter<RankDonateAdapter.ViewHolder>() {

    private val dataList: ArrayList<WsData.LDB> = arrayListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(dataList: List<WsData.LDB>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    @Suppress("LocalVariableName")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ITEM_VIEW = LayoutInflater.from(parent.context).inflate(
            R.layout.sm_item_rank_donate_room, parent, false
        )
        return ViewHolder(ITEM_VIEW)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = dataList[position]

        // Cleared first and filled only when no rank drawable exists, so a recycled holder never
        // shows both the image and the number.
        holder.tvRank.text = ""
        holder.tvRank.setTextColor(rankColor)
        getDrawableRes(position)?.also { drawableRes ->
            holder.imgRank.setImageResource(drawableRes)
            // The first three icons have no side padding; positions 3 to 9 get
            // sm_rank_item_donate_room_rank_icon_padding on the left and right, read through the
            // app context.
            val padding = if (position < 3) 0
            else SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_rank_item_donate_room_rank_icon_padding)
            holder.imgRank.setPadding(padding, 0, padding, 0)
        } ?: run {
            holder.imgRank.setImageResource(0)
            holder.tvRank.text = (position + 1).toString()
        }

        // A level with no icon gives resource 0, which clears the image.
        holder.imgLevel.setImageResource(getSMAccountLevelIcon(itemData.level) ?: 0)
        holder.tvName.setTextColor(nameColor)
        holder.tvName.text = itemData.nickname
        holder.tvDonate.text = StringBuffer().apply {
            append("$")
            append(" ")
            append(Constant.decimalFormat(itemData.num))
        }
        holder.tvDonate.setTextColor(donateAmountColor)

        holder.bottomLine.setBackgroundColor(bottomLineColor)
        // itemCount equals dataList.size, so only the last row hides its line; with 5 entries,
        // position 4 hides it.
        holder.bottomLine.visibility = if (position >= itemCount - 1) View.GONE else View.VISIBLE

        holder.itemView.isClickable = true
        holder.itemView.touchChangeSetting(
            { holder.itemView.background = beautyTouchDownBackground },
            { holder.itemView.background = itemBackground },
        )
    }

    /**
     * Positions 0 to 9 map to sm_icon_rank01 through sm_icon_rank10; anything else returns null,
     * so the numeric rank is shown instead.
     */
    private fun getDrawableRes(position: Int) = when (position) {
        0 -> {
            R.drawable.sm_icon_rank01
        }

        1 -> {
            R.drawable.sm_icon_rank02
        }

        2 -> {
            R.drawable.sm_icon_rank03
        }

        3 -> {
            R.drawable.sm_icon_rank04
        }

        4 -> {
            R.drawable.sm_icon_rank05
        }

        5 -> {
            R.drawable.sm_icon_rank06
        }

        6 -> {
            R.drawable.sm_icon_rank07
        }

        7 -> {
            R.drawable.sm_icon_rank08
        }

        8 -> {
            R.drawable.sm_icon_rank09
        }

        9 -> {
            R.drawable.sm_icon_rank10
        }

        else -> {
            null
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bottomLine: View = itemView.findViewById(R.id.sm_bottom_line)
        val imgRank: AppCompatImageView = itemView.findViewById(R.id.sm_img_rank)
        val tvRank: AppCompatTextView = itemView.findViewById(R.id.sm_tv_rank)
        val imgLevel: AppCompatImageView = itemView.findViewById(R.id.sm_img_level)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.sm_tv_name)
        val tvDonate: AppCompatTextView = itemView.findViewById(R.id.sm_tv_donate_amount)
    }
}
