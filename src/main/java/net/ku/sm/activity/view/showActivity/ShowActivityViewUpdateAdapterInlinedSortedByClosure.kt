package net.ku.sm.activity.view.showActivity

import net.ku.sm.data.ws.response.WsData

/**
 * Orders room items by the position of their schId in [index]; ids not found sort last.
 */
class ShowActivityViewUpdateAdapterInlinedSortedByClosure<T>(private val index: List<*>, private val data: List<*>): Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val data1 = o1 as WsData.RoomDataItem
        val indexOf1 = index.indexOf(data1.schId)
        // Ids missing from index get data.size, which is at least as large as any real position
        // when index is no longer than data, so they sort last.
        val compareIndex1 = if (indexOf1 > -1) indexOf1 else data.size

        val data2 = o2 as WsData.RoomDataItem
        val indexOf2 = index.indexOf(data2.schId)
        val compareIndex2 = if (indexOf2 > -1) indexOf2 else data.size

        // Items with equal keys compare as 0, so a stable sort keeps their original order.
        return compareValues(compareIndex1, compareIndex2)
    }
}
