/*
 * Orders room items by where their schId appears in a reference index list. Both arguments are
 * cast to RoomDataItem.
 */
package net.ku.sm.activity.view.sport

import net.ku.sm.data.ws.response.WsData

class SportViewUpdateSportAdapterInlinedSortedByClosure<T>(
    private val index: List<Any>,
    private val data: List<*>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        // An unknown schId ranks as data.size. With index [7, 3] and a data size of 5, items 7, 3
        // and 9 rank 0, 1 and 5.
        val x = (a as WsData.RoomDataItem).schId.let { key ->
            val i = index.indexOf(key)
            if (i > -1) {
                i
            } else {
                data.size
            }
        }
        val y = (b as WsData.RoomDataItem).schId.let { key ->
            val i = index.indexOf(key)
            if (i > -1) {
                i
            } else {
                data.size
            }
        }
        return x.compareTo(y)
    }
}
