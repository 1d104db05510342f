/*
 * Ascending comparator on each SelectData item's data value; an element that is not a SelectData
 * throws ClassCastException at the cast.
 */
package net.ku.sm.activity.view.schedule

import net.ku.sm.util.SelectDataManager

/**
 * 依資料數值排序
 */
class ScheduleContentViewGetSchClosure1x1<E> : Comparator<E> {
    override fun compare(a: E, b: E): Int {
        a as SelectDataManager.SelectData<Int>
        b as SelectDataManager.SelectData<Int>
        return compareValues(a.data, b.data)
    }
}
