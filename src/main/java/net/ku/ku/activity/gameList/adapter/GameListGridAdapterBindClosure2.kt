/*
 * Handles a tap on a tile's logo by reporting event 2 with the whole tile's view, so the listener
 * gets the same view as for a tile tap and tells the two apart by the code.
 */
package net.ku.ku.activity.gameList.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.data.bean.GameItem
import net.ku.ku.util.ClickUtil

class GameListGridAdapterBindClosure2(
    private val listener: GameListGridAdapter.OnItemClickListener,
    private val item: GameItem,
    private val holder: RecyclerView.ViewHolder,
    private val isLast: Boolean
) : ClickUtil.OnKCustomClickListener {
    override fun mainEvent(view: View) {
        listener.onItemClick(
                2,
                item,
                holder.itemView,
                isLast,
                null
            )
    }

}
