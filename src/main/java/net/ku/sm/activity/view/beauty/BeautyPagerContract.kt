/*
 * Host operations for pager views: source-tagged scroll locking, showing, closing and tracking the
 * hot list, reporting a closed room, the gift test view and ending a first load. The adapter hands
 * it to each full room view it creates.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.data.ws.response.WsData

interface BeautyPagerContract {

    fun refreshHotData()
    fun setViewPagerScrollLock(isLock: Boolean, from: String, userInputEnabled: Boolean = true)
    fun getHotListProgress(): Float
    fun showHotListWithProgress(progress: Float)
    fun showHotList()
    fun closeRvHot(isImmediateClose: Boolean = false)
    fun hotListOnFlingEnd()
    fun checkRvHotIsShowing(): Boolean
    fun checkClickPosOnRvHot(x: Float, y: Float)
    fun currentRoomIsClose(data: WsData.RoomDataItem, updateView: Boolean = true)
    fun getGiftTest(): GiftTestView
    fun setGiftTest()
    fun closeFirstLoad(checkFrom: String, liveId: Int?)

}
