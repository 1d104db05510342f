/*
 * Shows a row of tabs whose look comes from each item's isSelected flag. onBindViewHolder sets a
 * fixed tab width based on how many tabs there are, then the selected or unselected color and
 * background. A tap marks the tapped item as selected in the shared list, tells the listener, and
 * redraws all tabs.
 */
package net.ku.ku.activity.gameList.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.AppApplication
import net.ku.ku.R

class GameLobbyTabAdapter(
    private val context: Context,
    gameList: ArrayList<GameLobbyTabItem>,
    private val listener: OnItemClickListener,
) :
    RecyclerView.Adapter<GameLobbyTabAdapter.ViewHolder>() {
    /**
     * The caller's list object is held directly, so selection flags are written into the caller's
     * own items.
     */
    private var dataList: ArrayList<GameLobbyTabItem>

    interface OnItemClickListener {
        fun onItemClick(gameLobbyTabItem: GameLobbyTabItem)
    }

    init {
        this.dataList = gameList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Flags are updated before the listener runs, so it sees the new selection; the full
         * redraw then repaints both the old and the new selected tab.
         */
        fun bind(bindItem: GameLobbyTabItem) {
            itemView.setOnClickListener {
                setSelectedInDataList(bindItem)
                listener.onItemClick(bindItem)
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.itemview_game_lobby_tab, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Reads straight from the list with no range check, so an invalid position throws.
     */
    fun getItem(position: Int): GameLobbyTabItem {
        return dataList[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // set view
        val view = holder.itemView.findViewById<TextView>(R.id.tvGameLobbyTabItem)

        // 根據數量調整寬度
        when (itemCount) {
            // Fixed widths for 2, 3 or 4 tabs, for example 106dp each for three; any other count
            // keeps the width from the layout.
            2 -> {
                view.width = AppApplication.convertDpToPixel(context, 162)
            }
            3 -> {
                view.width = AppApplication.convertDpToPixel(context, 106)
            }
            4 -> {
                view.width = AppApplication.convertDpToPixel(context, 93)
            }
        }

        // set data
        val item = dataList[position]
        view.setText(item.nameId)
        if (item.isSelected) {
            view.setTextColor(ContextCompat.getColor(context, R.color.color_648FB2))
            view.setBackgroundResource(R.drawable.btn_about_type_selected)
        } else {
            view.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            view.setBackgroundResource(R.drawable.btn_about_type_unselected)
        }

        // bind
        holder.bind(item)
    }

    /**
     * Matches on nameId, so every item sharing the tapped item's nameId is marked selected and all
     * others are cleared.
     */
    private fun setSelectedInDataList(selectItem: GameLobbyTabItem) {
        dataList.forEach { item ->
            item.isSelected = item.nameId == selectItem.nameId
        }
    }
}
