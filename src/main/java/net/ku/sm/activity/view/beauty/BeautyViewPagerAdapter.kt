/*
 * Runs a three-page pager of live rooms. The middle page shows the current room and the two side
 * pages preview the previous and next rooms of a list that wraps around. Data meant for a page
 * whose holder is not bound yet is kept in a pending field, then applied and cleared when
 * onBindViewHolder reaches that position. After binding, holders are cached and updated directly.
 * updateAdapterList or setCurrentPosition fill the three pages, and setAdapterTarget then stops
 * the room and starts loading the selected one, or hands removal of a flagged live id to
 * removeCloseLive.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.activity.view.BeautyPagerView
import net.ku.sm.activity.view.BeautyPreView
import net.ku.sm.activity.view.BeautyRoomView
import net.ku.sm.data.ws.response.WsData

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Deprecated(message = "改用V2, 因為裡面可能有私密主播的相關邏輯, 先不刪除")
class BeautyViewPagerAdapter(
    val context: Context,
    val beautyPagerView: BeautyPagerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * Full room list that the three pages index into; updateAdapterList replaces it with a copy of
     * the caller's list.
     */
    var dataList: List<WsData.RoomDataItem>? = mutableListOf()
    /**
     * Position 1 uses VIEW_TYPE_ROOM and positions 0 and 2 use VIEW_TYPE_PREVIEW, as
     * getItemViewType decides.
     */
    val VIEW_TYPE_PREVIEW = 1
    var VIEW_TYPE_ROOM = 0
        private set

    /**
     * setAdapterTarget compares this to the selected item's live id and skips stopping and
     * reloading when they match. A refreshCache call resets it to -1 so the check passes.
     */
    var preLiveId: Int = -1
    var currentLiveId: Int = -1

    /**
     * Holders are cached from onBindViewHolder and stay null until their position has been bound
     * once; setCurrentPosition writes to them directly when they are set.
     */
    var currentRoomViewHolder: RoomViewHolder? = null
    var preViewHolder: PreViewHolder? = null
    var nextViewHolder: PreViewHolder? = null

    /**
     * Pending data for a position whose holder is still null. onBindViewHolder applies it once and
     * then clears it.
     */
    var preViewHolderData: WsData.RoomDataItem? = null
    var currentViewHolderData: WsData.RoomDataItem? = null
    var nextViewHolderData: WsData.RoomDataItem? = null
    /**
     * A value of -1 means no live id is waiting for removal. Any other value makes
     * setAdapterTarget call removeCloseLive instead of loading a room.
     */
    var liveIdNeedRemove = -1

    fun setLiveIdNeedRemoveAfterScroll(target: Int) {
        liveIdNeedRemove = target
    }

    fun getLiveIdNeedRemoveAfterScroll(): Int {
        return liveIdNeedRemove
    }

    /**
     * The count is fixed at three pages whatever the list size: previous, current and next.
     */
    override fun getItemCount(): Int = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ROOM) {
            RoomViewHolder(
                context,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.sm_itemview_beauty_room, parent, false)
            )
        } else {
            PreViewHolder(
                context,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.sm_itemview_beauty_preview, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 1) {
            VIEW_TYPE_ROOM
        } else {
            VIEW_TYPE_PREVIEW
        }
    }

    /**
     * The pending data for the bound position is applied, or nothing happens if it is null. It is
     * then cleared so a later rebind does not apply stale data. The holder is stored for direct
     * updates by later calls.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        logger.debug("onBindViewHolder: $position, itemCount: $itemCount")

        if (itemCount > 1) {
            when (position) {
                0 -> {
                    val viewHolder = holder as PreViewHolder
                    preViewHolderData?.let {
                        setDataToViewHolder(viewHolder, it)
                    }
                    preViewHolderData = null
                    preViewHolder = viewHolder
                }
                1 -> {
                    val viewHolder = holder as RoomViewHolder

                    currentViewHolderData?.let {
                        // Passing true makes the room view start loading as well as receiving its
                        // data.
                        setDataToViewHolder(viewHolder, it, true)
                    }
                    currentViewHolderData = null
                    currentRoomViewHolder = viewHolder
                }
                2 -> {
                    val viewHolder = holder as PreViewHolder
                    nextViewHolderData?.let {
                        setDataToViewHolder(viewHolder, it)
                    }
                    nextViewHolderData = null
                    nextViewHolder = viewHolder
                }
            }
        } else {
            currentRoomViewHolder = holder as RoomViewHolder
        }
    }

    fun updateAdapterList(
        data: List<WsData.RoomDataItem>,
        firstPosition: Int,
        passTarget: Boolean = false,
        isFromResumeCheck: Boolean = false,
    ) {
        logger.debug("udpateAdapterList, firstPosition: $firstPosition, passTarget: $passTarget, data: $data")

        // toList makes a new list, so later changes to the caller's list do not change the pages.
        dataList = data.toList()
        setCurrentPosition(firstPosition, passTarget, isFromResumeCheck)
    }

    fun setCurrentPosition(
        position: Int,
        passTarget: Boolean = false,
        isFromResumeCheck: Boolean = false,
    ) {
        logger.debug("setCurrentPosition, position: $position, dataList: $dataList, passTarget: $passTarget")
        val data = if (dataList.isNullOrEmpty()) {
            null
        } else {
            dataList
        }

        if (data == null) {
            logger.warn("dataList is null or empty!")
            return
        }

        // A position past the end returns without changing any page.
        if (position >= data.size || data[position] == null) {
            logger.warn("dataList is null or out of bound!")
            return
        }

        // When passTarget is false, the current room is stopped, given the new default preview and
        // rebound with loading. Otherwise the bound data is kept and loading restarts.
        // Auto-maintain is requested only outside a resume check and while the room is not
        // stopped.
        if (!passTarget) {
            currentRoomViewHolder?.let {
                it.beautyRoomView?.stop()
                it.beautyRoomView?.defaultPreview = data[position].preview
            }

            currentRoomViewHolder?.let {
                setDataToViewHolder(it, data[position], true)
            } ?: run {
                currentViewHolderData = data[position]
            }
        } else {
            currentRoomViewHolder?.beautyRoomView?.startLoadRoom(
                width = data.size != 1,
                forceToReload = false,
                isAutoMaintain = if (!isFromResumeCheck) {
                    currentRoomViewHolder?.beautyRoomView?.isStoped == false
                } else {
                    false
                }
            )
        }

        // With a single room the side previews are left unchanged. Otherwise the neighbours wrap
        // around. For example, with 5 items, position 0 previews indices 4 and 1, and position 4
        // previews indices 3 and 0.
        if (data.size != 1) {
            if (position == 0) {
                preViewHolder?.let {
                    setDataToViewHolder(it, data[data.lastIndex], false)
                } ?: run {
                    preViewHolderData = data[data.lastIndex]
                }
            } else {
                preViewHolder?.let {
                    setDataToViewHolder(it, data[position - 1], false)
                } ?: run {
                    preViewHolderData = data[position - 1]
                }
            }

            if (position == data.lastIndex) {
                nextViewHolder?.let {
                    setDataToViewHolder(it, data[0], false)
                } ?: run {
                    nextViewHolderData = data[0]
                }
            } else {
                nextViewHolder?.let {
                    setDataToViewHolder(it, data[position + 1], false)
                } ?: run {
                    nextViewHolderData = data[position + 1]
                }
            }
        }
    }

    /**
     * Gives the room view its data and the pager view, then stops it. With startLoad set, loading
     * starts and the flag reads true only when the list has more than one item; a null list counts
     * as 0.
     */
    fun setDataToViewHolder(
        targetRoomViewHolder: RoomViewHolder?,
        dataItem: WsData.RoomDataItem,
        startLoad: Boolean = false
    ) {
        logger.debug("setDataToRoomViewHolder, liveId: ${dataItem.liveId}, data: ${dataItem}, startLoad: $startLoad")
        targetRoomViewHolder?.beautyRoomView?.let {
            it.liveData = dataItem
            it.beautyPagerView = beautyPagerView
            it.stop()
        }

        if (startLoad) {
            targetRoomViewHolder?.beautyRoomView?.startLoadRoom(dataList?.size ?: 0 > 1)
        }
    }

    /**
     * The preview overload only passes the data on and ignores startLoad.
     */
    fun setDataToViewHolder(
        targetRoomViewHolder: PreViewHolder?,
        dataItem: WsData.RoomDataItem,
        startLoad: Boolean = false
    ) {
        logger.debug("setDataToPreViewHolder, liveId: ${dataItem.liveId}, data: ${dataItem}, startLoad: $startLoad")
        targetRoomViewHolder?.beautyPreView?.setLiveData(dataItem)
    }


    /**
     * Binds the current room without starting a load.
     */
    fun setFirstData(dataItem: WsData.RoomDataItem) {
        setDataToViewHolder(currentRoomViewHolder, dataItem)
    }

    /**
     * Three guards return early: a null list, an empty list, or a position at or past the end. In
     * each case nothing is stopped or loaded.
     */
    fun setAdapterTarget(position: Int, refreshCache: Boolean = false, fromMaintain: Boolean = false) {
        if (dataList == null) {
            logger.warn("setAdapterTarget dataList is null")
            return
        }

        if (dataList!!.isEmpty()) {
            logger.warn("setAdapterTarget dataList is empty")
            return
        }

        if (dataList!!.size <= position) {
            logger.warn("setAdapterTarget IndexOutOfBoundsException")
            return
        }

        logger.debug("setAdapterTarget at position: $position, liveId: ${dataList?.get(position)?.liveId}, preLiveId: $preLiveId")
        if (refreshCache) {
            preLiveId = -1
        }
        // An item with a null live id is skipped entirely.
        dataList!![position].liveId?.let {
            logger.debug("setAdapterTarget pass liveId check, liveId: $it, preLiveId: $preLiveId")
            // Proceeds only when the selected id differs from preLiveId. A single-room list always
            // proceeds, so that room reloads on every call.
            if (preLiveId != it || dataList!!.size == 1) {
                if (dataList!!.size != 1) {
                    // read the next live data of both side previews
                    preViewHolder?.beautyPreView?.getNextLiveData()
                    nextViewHolder?.beautyPreView?.getNextLiveData()
                }
                logger.debug("setAdapterTarget stop current room")
                currentRoomViewHolder?.beautyRoomView?.stop(removeTimer = true)
                // currentLiveId is recorded before the removal check because removeCloseLive uses
                // it to find where to land in the filtered list.
                currentLiveId = it
                // While a removal is pending, the room stays stopped and the filtered list is
                // pushed to the pager view instead of loading here.
                if (liveIdNeedRemove != -1) {
                    removeCloseLive()
                    return
                }
                logger.debug("setAdapterTarget start load room, data: ${currentRoomViewHolder?.beautyRoomView?.liveData}")
                currentRoomViewHolder?.beautyRoomView?.startLoadRoom(width = dataList!!.size > 1, forceToReload = refreshCache, isAutoMaintain = false, isFromRecord = fromMaintain)
            }
        }
    }

    /**
     * Stops the current room with the parent-dismiss flag; the side previews are not touched.
     */
    fun dismiss() {
        currentRoomViewHolder?.beautyRoomView?.stop(parentDismiss = true)
    }

    fun onKeyboardHeightChange(height: Int, orientation: Int) {
        logger.debug("onKeyboardHeightChange: $height")
        currentRoomViewHolder?.beautyRoomView?.onKeyboardHeightChanged(height, orientation)
    }

    /**
     * Returns true when target is the live id flagged for removal.
     */
    fun checkIsLiveIdNeedRemoveAfterScroll(target: Int): Boolean {
        return liveIdNeedRemove == target
    }

    /**
     * Drops every item with the flagged id and looks for the current live id in what is left. If
     * it is not found, the index stays 0. For example, ids 7, 8, 9 with 8 removed and 9 current
     * give the list 7, 9 and index 1. If ids 7, 8, 9 have 8 removed while 8 is current, the index
     * is 0.
     */
    fun removeCloseLive() {
        logger.debug("removeCloseLive, target: $liveIdNeedRemove, dataList: $dataList")
        val newDataList = dataList?.filter { it.liveId != liveIdNeedRemove }
        var targetIndex = 0
        newDataList?.forEachIndexed { index, item ->
            if (item.liveId == currentLiveId) {
                targetIndex = index
            }
        }

        // The flag is reset before setSelectedPosition runs so that any later setAdapterTarget
        // loads normally instead of removing again.
        liveIdNeedRemove = -1

        logger.debug("removeCloseLive, targetIndex: $targetIndex, newDataList: $newDataList")
        if (newDataList != null) {
            beautyPagerView.setSelectedPosition(targetIndex, newDataList, true)
        }
    }

    /**
     * This method and the ones below forward to the current room view and do nothing while no room
     * holder is bound.
     */
    fun updateDepositPoint() {
        currentRoomViewHolder?.beautyRoomView?.updateDepositPoint()
    }

    fun touchDownOnBackground(x: Float, y: Float) {
        currentRoomViewHolder?.beautyRoomView?.touchDownOnBackground(x, y)
    }

    fun clickOnBackground(x: Float, y: Float) {
        currentRoomViewHolder?.beautyRoomView?.clickOnBackground(x, y)
    }

    fun updatePrivateTime() {
        currentRoomViewHolder?.beautyRoomView?.updatePrivateTime()
    }

    class RoomViewHolder(context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null when the layout lacks this id, so callers reach the view
         * through safe calls.
         */
        var beautyRoomView: BeautyRoomView? = itemView.findViewById(R.id.beautyRoomView)
    }

    class PreViewHolder(context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * This is null when the preview layout has no view with this id.
         */
        var beautyPreView: BeautyPreView? = itemView.findViewById(R.id.beautyPreView)
    }
}
