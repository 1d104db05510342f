/*
 * Orders SelectData<Int> sport items by their rank in the content view's sportSortMap. A type
 * missing from the map ranks at the map size plus its absolute value.
 */
package net.ku.sm.activity.view.schedule

import kotlin.math.abs
import net.ku.sm.util.SelectDataManager

/**
 * 運動類型排序資料
 */
class SportSortComparator<E>(private val contentView: ScheduleContentView) : Comparator<E> {
    override fun compare(a: E, b: E): Int {
        a as SelectDataManager.SelectData<Int>
        b as SelectDataManager.SelectData<Int>
        // For example, with 19 entries in the map, an unlisted type of -5 ranks at 19 + 5 = 24.
        val currentA = contentView.sportSortMap[a.data] ?: (contentView.sportSortMap.size + abs(a.data))
        val currentB = contentView.sportSortMap[b.data] ?: (contentView.sportSortMap.size + abs(b.data))
        return compareValues(currentA, currentB)
    }
}
