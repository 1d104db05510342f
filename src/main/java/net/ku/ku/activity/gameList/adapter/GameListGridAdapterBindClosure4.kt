/*
 * Reports a tap on the first half of a split tile as event 1, passing the tapped half as view and
 * the whole tile as the last argument.
 */
package net.ku.ku.activity.gameList.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.data.bean.GameItem
import net.ku.ku.util.ClickUtil

class GameListGridAdapterBindClosure4(
    private val listener: GameListGridAdapter.OnItemClickListener,
    private val item: GameItem,
    private val isLast: Boolean,
    private val holder: RecyclerView.ViewHolder
) : ClickUtil.OnKCustomClickListener {
    override fun mainEvent(view: View) {
        listener.onItemClick(
            1,
            item,
            view,
            isLast,
            holder.itemView
        )
    }
}
