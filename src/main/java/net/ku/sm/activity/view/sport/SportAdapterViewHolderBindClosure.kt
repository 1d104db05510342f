/*
 * Click listener that passes its bound room item to the adapter's item click listener on
 * mainEvent, and does nothing when no listener is set.
 */
package net.ku.sm.activity.view.sport

import android.view.View
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.sm.data.ws.response.WsData

class SportAdapterViewHolderBindClosure internal constructor(private val listener: SportAdapter.OnItemClickListener?, private val item: WsData.RoomDataItem): OnCustomClickListener {
    override fun mainEvent(view: View) {
        listener?.onItemClick(item)
    }
}
