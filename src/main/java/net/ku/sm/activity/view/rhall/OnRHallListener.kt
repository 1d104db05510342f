/*
 * Callback interface that receives the WsData.RoomDataItem of a clicked room item.
 */
package net.ku.sm.activity.view.rhall

import net.ku.sm.data.ws.response.WsData

interface OnRHallListener {
    fun onItemClick(data: WsData.RoomDataItem)
}
