/*
 * Shows quick messages in a RecyclerView and passes a tapped one to the listener. updateData
 * replaces the whole list and redraws every row. Each bound row gets touch highlighting, its text
 * from the item's `val`, and a click that hands the item to OnItemListener.click. A 1dp divider is
 * drawn under every row except the last.
 */
package net.ku.sm.activity.view.talk

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.util.extensions.touchChangeSetting

/**
 * 發言內有快速發言功能，這是快速發言的元件
 */
class QuickMsgAdapter(val listener: OnItemListener) :
    RecyclerView.Adapter<QuickMsgAdapter.ViewHolder>() {

    private val dataList = arrayListOf<QuickMsg>()

    // 按下時的顏色
    private val touchDownColor =
        ContextCompat.getColor(SmApp.appContext, R.color.sm_color_cc505050)

    @SuppressLint("notifyDataSetChanged")
    fun updateData(dataList: List<QuickMsg>) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not shown until updateData runs again.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sm_itemview_quick_msg, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(dataList[position]) {
            // 要點擊就有點顏色
            holder.tvQuickMsg.setBackgroundColor(Color.TRANSPARENT)
            // The background is set to transparent just before this so that a recycled holder
            // drops any pressed color left from an earlier row. The two lambdas then switch
            // between the pressed color and transparent.
            holder.tvQuickMsg.touchChangeSetting({
                holder.tvQuickMsg.setBackgroundColor(touchDownColor)
            }, {
                holder.tvQuickMsg.setBackgroundColor(Color.TRANSPARENT)
            })

            holder.tvQuickMsg.text = this.`val`
            holder.tvQuickMsg.setOnClickListener {
                listener.click(this)
            }

            // 分隔線
            val params = holder.line.layoutParams
            // Only the last row gets height 0. For example, with 3 items, rows 0 and 1 get a 1dp
            // line, converted to pixels using the system display density, and row 2 gets none.
            params.height = if (itemCount - 1 > position)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt()
            else
                0
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQuickMsg: TextView = itemView.findViewById(R.id.sm_tv_quick_msg)
        val line: View = itemView.findViewById(R.id.sm_v_bottom_line)
    }

    interface OnItemListener {
        fun click(quickMsg: QuickMsg)
    }

}
