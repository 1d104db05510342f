/*
 * Lists show rooms in a RecyclerView and passes a tapped room to a listener set from outside.
 * update replaces the whole list and redraws every row. Each bind resets the row's highlight and
 * sets its icon, icon sizing, name and title icon from the room, then wires click and touch
 * handling to that room. The listener is read when a row is bound, so rows bound before
 * setOnItemClickListener keep the old listener until they are bound again.
 */
package net.ku.sm.activity.view.show

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.Show
import net.ku.sm.value.ShowIcon

/**
 * 真人秀 - 表演列表
 */
class ShowAdapter : RecyclerView.Adapter<ShowAdapter.ViewHolder>() {

    /**
     * The only row source; the adapter keeps its own copy, which changes only through update.
     */
    private val dataList = mutableListOf<RoomDataItem>()
    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPreview: AppCompatImageView = itemView.findViewById(R.id.sm_iv_preview)
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.sm_iv_icon)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val tvShowName: TextView = itemView.findViewById(R.id.sm_tv_show_name)

        /**
         * Called on every bind, so a recycled holder's click handler always targets the room now
         * shown in that row.
         */
        fun bind(item: RoomDataItem, listener: OnItemClickListener?) {
            itemView.setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    listener?.onItemClick(item)
                }
            }))
            // The first block shows touchBg and the second hides it, giving the row a pressed
            // highlight.
            itemView.touchChangeSetting({
                touchBg.visibility = View.VISIBLE
            }, {
                touchBg.visibility = View.GONE
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_show, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val roomData = dataList[position]

        // Recycled holders can still show the highlight from a previous row, so each bind starts
        // with it hidden.
        holder.touchBg.visibility = View.GONE
        // When twSchName is null or maps to no ShowIcon, the icon is cleared and its layout params
        // are left untouched.
        holder.ivIcon.setImageDrawable(null)
        roomData.twSchName?.let {
            ShowIcon.getEnum(it)?.icon?.let { icon ->
                holder.ivIcon.setImageResource(icon)

                // Both sizing fields are set in every branch so a recycled holder never keeps the
                // previous icon's size: adult icons fill the full width with no fixed ratio, year
                // and spring icons take 80% as a square, and any other icon takes 60% as a square.
                if (icon == R.drawable.sm_icon_show_adult01 || icon == R.drawable.sm_icon_show_adult02) {
                    (holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams).let {
                        it.matchConstraintPercentWidth = 1f
                        it.dimensionRatio = ""
                    }
                } else if (icon == R.drawable.sm_icon_show_year || icon == R.drawable.sm_icon_show_spring) {
                    (holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams).let {
                        it.matchConstraintPercentWidth = 0.8f
                        it.dimensionRatio = "1:1"
                    }
                } else {
                    (holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams).let {
                        it.matchConstraintPercentWidth = 0.6f
                        it.dimensionRatio = "1:1"
                    }
                }
            }
        }

        // A missing schT gives an empty name rather than null text.
        val strBuilder = roomData.schT?.getSchName() ?: ""
        holder.tvShowName.let {
            it.text = StringBuilder(strBuilder)
            // vSize is used as both width and height of the title icon; the icon is null when pt
            // is null or Show.getEnum finds no match.
            val vSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_show_item_name_icon_size)
            it.setDrawable(vSize, vSize,
                roomData.pt?.let { title -> Show.getEnum(title)?.icon }, 0)
        }

        holder.bind(roomData, listener)
    }

    override fun getItemCount() = dataList.size

    /**
     * Returns a snapshot, so later updates do not change it; items that are equal collapse into
     * one entry.
     */
    fun getOnlineSet(): Set<RoomDataItem> {
        return dataList.toSet()
    }

    /**
     * Clearing first means the rows show exactly the given list, and notifyDataSetChanged rebinds
     * all of them.
     */
    fun update(dataList: List<RoomDataItem>) {
        this.dataList.clear()
        this.dataList += dataList
        notifyDataSetChanged()
    }

    /**
     * Keeps one listener only; a second call replaces the first.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {

        fun onItemClick(data: RoomDataItem)
    }
}
