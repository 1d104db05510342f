/*
 * Orders room items by the position of their schId in indexList. An item missing from that list
 * ranks at dataList.size, so with indexList [7, 3], schId 3 precedes schId 9.
 */
package net.ku.sm.activity.view.show

import net.ku.sm.data.ws.response.WsData

class ShowViewUpdateShowAdapterInlinedSortedByClosure<T: WsData.RoomDataItem>(private val indexList: List<Int>, private val dataList: List<WsData.RoomDataItem>): java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val idx1 = indexList.indexOf(o1.schId).takeIf { it > -1 } ?: dataList.size
        val idx2 = indexList.indexOf(o2.schId).takeIf { it > -1 } ?: dataList.size
        return idx1.compareTo(idx2)
    }
}
