/*
 * Click handler that passes the position and room list captured at construction to the item
 * listener; the clicked view is unused, and a null listener means nothing happens.
 */
package net.ku.sm.activity.view.beauty

import android.view.View

import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.sm.data.ws.response.WsData

class BeautyHotAdapterViewHolderBindClosure internal constructor(private val listener: BeautyHotAdapter.OnItemClickListener?,
                                                private val position: Int,
                                                private val dataList: List<WsData.RoomDataItem>)
    : OnCustomClickListener {
    override fun mainEvent(view: View) {
        listener?.onItemClick(position, dataList)
    }
}
