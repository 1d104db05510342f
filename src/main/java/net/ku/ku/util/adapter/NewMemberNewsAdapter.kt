/*
 * Displays an array of strings as a RecyclerView list with one text row per string; each row's
 * tvMessage text is set from the array at the bound position.
 */
package net.ku.ku.util.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.R

class NewMemberNewsAdapter(val context: Context, data: Array<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var dataList = data

    /**
     * Swapping the array and calling notifyDataSetChanged redraws every row, since no per-item
     * changes are computed.
     */
    fun updateView(data: Array<String>) {
        this.dataList = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.itemview_new_member_news, parent, false).run { MyViewHolder(this) }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Looks tvMessage up on itemView rather than through MyViewHolder, so any holder type
        // works.
        holder.itemView.findViewById<TextView>(R.id.tvMessage).text = dataList[position]
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws at holder creation if the inflated layout lacks tvMessage.
         */
        val tvMessage = itemView.findViewById<TextView>(R.id.tvMessage)!!
    }
}
