/*
 * Compares two Pair elements by their Int second value in ascending order. Arguments that are not
 * a Pair fail the cast.
 */
package net.ku.sm.ui

/**
 * 依 Pair 的 second 值遞增排序的比較器
 */
class LiveMainFooterBarSetItemWidthInlinedSortedByClosure<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int =
        compareValues(
            (o1 as Pair<*, Int>)
                .second,
            (o2 as Pair<*, Int>)
                .second
        )
}
