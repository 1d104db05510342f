/*
 * Handles a tap on a whole grid tile by reporting event 1 with the tile's view, its isLast flag
 * and no split view, except for TSCinemas tiles, whose two halves report their own taps.
 */
package net.ku.ku.activity.gameList.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.data.bean.GameItem
import net.ku.ku.util.ClickUtil
import net.ku.ku.value.Game

class GameListGridAdapterBindClosure(
    private val item: GameItem,
    private val listener: GameListGridAdapter.OnItemClickListener,
    private val holder: RecyclerView.ViewHolder,
    private val isLast: Boolean
) : ClickUtil.OnKCustomClickListener {
    override fun mainEvent(view: View) {
        if (item.game !== Game.TSCinemas) {
            // The tapped view passed in is not used; holder.itemView is reported instead.
            listener.onItemClick(
                1,
                item,
                holder.itemView,
                isLast,
                null
            )
        }
    }
}
