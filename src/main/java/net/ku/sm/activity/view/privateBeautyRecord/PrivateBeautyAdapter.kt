/*
 * Shows one of two record lists in a RecyclerView: PPR records in get mode or WPR records in use
 * mode, whichever update method ran last. A non-empty list is laid out as a summary row at
 * position 0, then a title row at position 1, then one row per record from position 2 on. Because
 * of this, the bind code subtracts 2 from the position to index the active list. Both update
 * methods replace the list, store the summary strings that the summary row reads, and call
 * notifyDataSetChanged.
 */
package net.ku.sm.activity.view.privateBeautyRecord

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.api.req.CoinType
import net.ku.sm.service.resp.FirstPRResp
import net.ku.sm.util.secToMin
import net.ku.sm.value.Constant

class PrivateBeautyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Same pattern as oriDft but without the year field, so changeTime keeps only month, day and
     * time.
     */
    private val newDft = SimpleDateFormat("MM/dd HH:mm:ss", Locale.getDefault())
    private val oriDft = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    private val getList = arrayListOf<FirstPRResp.PPR>()
    private val useList = arrayListOf<FirstPRResp.WPR>()

    /**
     * Summary strings read by TotalHolder. An empty leftTime leaves both tips unset, and an empty
     * useTime hides the second tip.
     */
    private var leftTime = ""
    private var useTime = ""
    /**
     * Compared with OneWeek to choose the one-week or two-week label in the second tip; only
     * updateUseList changes it.
     */
    private var selectWeek = OneWeek

    /**
     * Holds PrivateBeautyGet or PrivateBeautyUse and decides which list the count, view types and
     * binding read. The inactive list keeps its old contents.
     */
    private var currentType = PrivateBeautyGet

    fun updateGetList(list: List<FirstPRResp.PPR>, mLeftTime: String) {
        currentType = PrivateBeautyGet
        leftTime = mLeftTime
        // Clearing useTime hides the second summary tip while get records are shown.
        useTime = ""

        getList.clear()
        getList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * mUseTime defaults to empty, and then the second tip stays hidden.
     */
    fun updateUseList(list: List<FirstPRResp.WPR>, mLeftTime: String, mUseTime: String = "", mSelectWeek: Int) {
        currentType = PrivateBeautyUse
        leftTime = mLeftTime
        useTime = mUseTime
        selectWeek = mSelectWeek

        useList.clear()
        useList.addAll(list)
        notifyDataSetChanged()
    }

    /** 轉換日期格式 */
    private fun changeTime(time: String) = try {
        newDft.format(oriDft.parse(time) ?: "")
    } catch (e: Throwable) {
        ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        PrivateBeautyTotal -> TotalHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_private_beauty_total, parent, false))
        PrivateBeautyGetTitle -> TitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_private_beauty_get_title, parent, false))
        PrivateBeautyGet -> GetHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_private_beauty_get, parent, false))
        PrivateBeautyUse -> UseHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_private_beauty_use, parent, false))
        else -> TitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_private_beauty_use_title, parent, false))
    }


    override fun getItemCount(): Int {
        val list = if (PrivateBeautyGet == currentType) getList else useList
        // Adds two rows for the summary and the title, so 3 records give 5 rows. An empty list
        // gives 0, so neither header shows.
        return if (list.isNotEmpty()) list.size + 2 else 0
    }

    override fun getItemViewType(position: Int) = when {
        0 == position -> PrivateBeautyTotal
        // Position 1 is the title row; positions 2 and up are records.
        PrivateBeautyGet == currentType -> if (1 >= position) PrivateBeautyGetTitle else PrivateBeautyGet
        else -> if (1 >= position) PrivateBeautyUseTitle else PrivateBeautyUse
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GetHolder) {
            // Rows 0 and 1 are headers, so position 4 maps to record index 2.
            val mPosition = position - 2
            val item = getList[mPosition]

            holder.tvGetOrder2.text = changeTime(item.date)
            holder.tvGetOrder4.text = item.wId
            holder.tvGetValue.text = "${(item.pp / 60)}${SmApp.appContext.getString(R.string.sm_private_beauty_min)}"
            holder.tvCost.text = "$ ${Constant.decimalFormat(item.num)}"
            // The free-point label shows only when coinType equals CoinType.FreePoint.type.
            holder.tvFreePoint.visibility = if (CoinType.FreePoint.type == item.coinType) View.VISIBLE else View.GONE

            // Only the last record gets the bottom background drawable. The others are reset to
            // white because holders are recycled across positions.
            if (mPosition == getList.lastIndex) {//最後一筆資料
                holder.itemView.background = SmApp.appContext.getDrawable(R.drawable.sm_recycler_bottom_white_background)
            } else {
                holder.itemView.setBackgroundResource(R.color.sm_color_white)
            }
        }

        if (holder is UseHolder) {
            // The same position-minus-2 mapping applies, here into useList.
            val mPosition = position - 2
            val item = useList[mPosition]

            holder.tvName.text = item.liveName
            holder.tvUseTimeRecord2.text = changeTime(item.startTime)
            holder.tvUseTimeRecord4.text = changeTime(item.endTime)
            holder.tvUseTime.text = "${secToMin(item.pp)}"

            if (mPosition == useList.lastIndex) {
                holder.itemView.background = SmApp.appContext.getDrawable(R.drawable.sm_recycler_bottom_white_background)
            } else {
                holder.itemView.setBackgroundResource(R.color.sm_color_white)
            }
        }

        if (holder is TotalHolder) {
            // The tips are written only when leftTime is non-empty.
            if (leftTime.isNotEmpty()) {
                holder.sm_tv_private_beauty_record_tip1.text = SpannableStringBuilder().apply {
                    append(SmApp.appContext.getString(R.string.sm_private_beauty_record_can_use_time))
                    // The span runs from 0 to the appended value's own length, so only leftTime is
                    // coloured and the label before it keeps the default colour.
                    append(SpannableString(leftTime).apply {
                        val color = ForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff8100))
                        setSpan(color, 0, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })
                }

                if (useTime.isEmpty()) {
                    holder.sm_tv_private_beauty_record_tip2.visibility = View.GONE
                } else {
                    holder.sm_tv_private_beauty_record_tip2.visibility = View.VISIBLE

                    holder.sm_tv_private_beauty_record_tip2.text = SpannableStringBuilder().apply {
                        // Any selectWeek other than OneWeek selects the two-week label.
                        val weekTxt = if (OneWeek == selectWeek) R.string.sm_gift_record_nearly_one_week else R.string.sm_gift_record_nearly_two_week
                        // The week label is substituted into the format string, and then the
                        // coloured useTime is appended after it.
                        append(String.format(SmApp.appContext.getString(R.string.sm_private_beauty_record_can_have_used_time), SmApp.appContext.getString(weekTxt)))
                        append(SpannableString(useTime).apply {
                            val color = ForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff8100))
                            setSpan(color, 0, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })
                    }
                }
            }

        }
    }

    /**
     * Holds the views of one record row, looked up once when the holder is created.
     */
    private class GetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGetOrder2: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_get_order2)
        val tvGetOrder4: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_get_order4)
        val tvGetValue: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_get_value)
        val tvCost: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_cost)
        val tvFreePoint: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_free_point)
    }

    private class UseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_name)
        val tvUseTimeRecord2: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_use_time_record2)
        val tvUseTimeRecord4: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_use_time_record4)
        val tvUseTime: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_use_time)
    }

    private class TotalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sm_tv_private_beauty_record_tip1: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_record_tip1)
        val sm_tv_private_beauty_record_tip2: TextView = itemView.findViewById(R.id.sm_tv_private_beauty_record_tip2)
    }

    /**
     * Title rows bind no data, so this holder keeps no view references.
     */
    private class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
