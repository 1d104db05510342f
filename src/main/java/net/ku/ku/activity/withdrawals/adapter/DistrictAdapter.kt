/*
 * Shows districts as a single-choice list with a radio button per row, keeping the checked state
 * on each Geo.District's isChecked field. The two onChange overloads replace the list and report
 * one district to the listener. One selects the first item, and the other keeps the item at a
 * given position. Taps on a row or on its radio button go through updateChecked, which unchecks
 * everything, checks the tapped district and redraws before the listener is called.
 */
package net.ku.ku.activity.withdrawals.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.data.bean.Geo

/**
 *  直轄市/郡/區 Adapter for RecyclerView
 */
class DistrictAdapter(
    private var itemList: List<Geo.District>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<DistrictAdapter.ViewHolder>() {

    /**
     * Needs a non-empty list, because itemList[0] throws on an empty one. It always selects and
     * reports the first district.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onChange(itemList: List<Geo.District>) {
        itemList.forEach {
            it.isChecked = false
        }
        itemList[0].isChecked = true
        this.itemList = itemList
        notifyDataSetChanged()
        listener.onItemClick(itemList[0])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onChange(itemList: List<Geo.District>, clickPosition: Int) {
        (itemList.size - 1 downTo 0).forEach {
            if(it != clickPosition) { //不為選擇的那就選REST
                itemList[it].isChecked = false
            }
        }
        this.itemList = itemList
        listener.onItemClick(itemList[clickPosition])
        notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun updateChecked(item: Geo.District) {
        itemList.forEach {
            it.isChecked = false
        }
        item.isChecked = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_provinces, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = itemList[position]
        holder.bind(data, listener)
        holder.tvName.text = data.districtName
        // Set from the data on every bind because holders are recycled.
        holder.rbCheck.isChecked = data.isChecked
        // The radio button gets its own handler because, being clickable, it takes the tap before
        // the row's listener can.
        holder.rbCheck.setOnClickListener {
            updateChecked(data)
            listener.onItemClick(data)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val rbCheck: RadioButton = itemView.findViewById(R.id.rbCheck)

        fun bind(item: Geo.District, listener: OnItemClickListener) {
            itemView.setOnClickListener {
                updateChecked(item)
                listener.onItemClick(item)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: Geo.District)
    }
}
