/*
 * Orders MatchPosition items by ascending start offset, for use as a sort comparator.
 */
package net.ku.sm.activity.view.talk

import java.util.Comparator

class ChatAdapterCheckAndChangeMessageInlinedSortedByClosure<T> : Comparator<T> {
    /**
     * Both arguments are cast to MatchPosition, so any other element type throws
     * ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as MatchPosition).start, (o2 as MatchPosition).start)
}
