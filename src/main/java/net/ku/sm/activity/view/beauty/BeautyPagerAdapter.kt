/*
 * Feeds a three-page pager from a looping room list: the middle page is a full room view and the
 * side pages preview its neighbours. updateData and changeToNextItem move currentPosition.
 * updateAdapter then rebuilds the previous/current/next window with wrap-around and rebinds only
 * the slots whose room changed. A room closed while it is current stays in the list until the user
 * leaves it, and is then removed.
 */
package net.ku.sm.activity.view.beauty

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.activity.view.BeautyPreView
import net.ku.sm.data.ws.response.WsData.RoomDataItem

class BeautyPagerAdapter(
    private val listener: OnAdapterListener,
    private val pagerContract: BeautyPagerContract,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index in dataList of the middle-page room; updateAdapter may move it after removing a closed
     * room, since the removal shifts later entries.
     */
    var currentPosition = 0
        private set
    /**
     * Needed to reach bound holders; before attachment, rebinding is skipped and
     * getCurrentRoomView returns null.
     */
    private var rv: RecyclerView?= null
    val dataList = mutableListOf<RoomDataItem>()
    // Always holds three items: previous, current and next room
    private val showDataList = mutableListOf<RoomDataItem>()
    /**
     * Live id of a closed current room awaiting removal; -1 means nothing is pending.
     */
    var removeLiveId = -1

    /**
     * dataList must be non-empty with currentPosition inside it, because updateAdapter indexes
     * both directly.
     */
    fun updateData(currentPosition: Int, dataList: List<RoomDataItem>) {
        this.currentPosition = currentPosition
        this.dataList.clear()
        this.dataList += dataList
        updateAdapter()
    }

    /**
     * Wraps at the ends: with 5 rooms, 4 plus 1 gives 0 and 0 minus 1 gives 4.
     */
    fun changeToNextItem(next: Int) {
        currentPosition += next
        currentPosition = when {
            currentPosition >= dataList.size -> 0
            currentPosition < 0 -> dataList.size - 1
            else -> currentPosition
        }
        updateAdapter()
    }

    /**
     * Only the room in the middle slot counts; its removal waits for a later updateAdapter call
     * with a different current room.
     */
    fun currentRoomIsClose(data: RoomDataItem, updateView: Boolean) {
        val liveId = showDataList.getOrNull(1)?.liveId ?: return
        if (liveId == data.liveId) {
            removeLiveId = liveId
            if (updateView) {
                val holder = rv?.findViewHolderForAdapterPosition(1) as? MainViewHolder
                holder?.view?.currentRoomIsClose()
            }
        }
    }

    fun getCurrentRoomView(): BeautyRoomViewV2? {
        val holder = rv?.findViewHolderForAdapterPosition(1) as? MainViewHolder
        return holder?.view
    }

    private fun updateAdapter() {
        val oldData = showDataList.toList()
        showDataList.clear()

        var currentItem = dataList[currentPosition]
        // Once the user has moved away from a closed room, drop it and re-locate the current item
        if (-1 != removeLiveId && removeLiveId != currentItem.liveId) {
            // Removal shifts indices: with [A,B,C,D], B closed and C current at 2, B is removed
            // and C is found again at 1.
            val removePosition = dataList.indexOfFirst { it.liveId == removeLiveId }
            if (-1 != removePosition) {
                dataList.removeAt(removePosition)
                removeLiveId = -1
            }
            val newCurrentPosition = dataList.indexOfFirst { it.liveId == currentItem.liveId }
            if (-1 != newCurrentPosition && newCurrentPosition != currentPosition) {
                currentPosition = newCurrentPosition
                currentItem = dataList[currentPosition]
            }
        }

        // With one room all three slots hold it; with two rooms, previous and next are the same
        // room.
        var previousItem = if (currentPosition - 1 in 0..dataList.lastIndex) {
            dataList[currentPosition - 1]
        } else {
            dataList.last()
        }
        var nextItem = if (currentPosition + 1 in 0..dataList.lastIndex) {
            dataList[currentPosition + 1]
        } else {
            dataList.first()
        }

        showDataList.addAll(listOf(previousItem, currentItem, nextItem))

        listener.setViewPagerScrollLock(dataList.size <= 1)

        // After the first fill, holders are rebound in place only where the live id differs, so an
        // unchanged middle room is not reloaded.
        if (oldData.isEmpty()) {
            notifyDataSetChanged()
        } else {
            if (oldData[1].liveId != showDataList[1].liveId) {
                rv?.findViewHolderForAdapterPosition(1)?.let { onBindViewHolder(it, 1) }
            }
            if (dataList.size > 1) {
                if (oldData[0].liveId != showDataList[0].liveId) {
                    rv?.findViewHolderForAdapterPosition(0)?.let { onBindViewHolder(it, 0) }
                }
                if (oldData[2].liveId != showDataList[2].liveId) {
                    rv?.findViewHolderForAdapterPosition(2)?.let { onBindViewHolder(it, 2) }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        rv = recyclerView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            MainViewType -> MainViewHolder(BeautyRoomViewV2(context, pagerContract))
            else -> PreViewHolder(BeautyPreView(context))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = showDataList.getOrNull(position) ?: return
        when (holder) {
            is MainViewHolder -> {
                holder.view.liveData = data
                holder.view.startLoadRoom(true)
            }
            is PreViewHolder -> {
                // Previews stay unbound when there is no other room to show.
                if (dataList.size <=1) return
                holder.view.setLiveData(data)
                holder.view.getNextLiveData()
            }
        }
    }

    override fun getItemCount() = 3

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            1 -> MainViewType
            else -> PreViewType
        }
    }

    interface OnAdapterListener {
        fun setViewPagerScrollLock(isLock: Boolean)
    }

    class MainViewHolder(val view: BeautyRoomViewV2) :
        RecyclerView.ViewHolder(view)

    class PreViewHolder(val view: BeautyPreView) :
        RecyclerView.ViewHolder(view)
}
