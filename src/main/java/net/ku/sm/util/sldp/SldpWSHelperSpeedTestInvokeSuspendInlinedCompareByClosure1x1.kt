/*
 * Compares WsData.Domain items by their sort value; each argument is cast, so any other element
 * type throws ClassCastException.
 */
package net.ku.sm.util.sldp

import java.util.Comparator

import kotlin.comparisons.compareValues

import net.ku.sm.data.ws.response.WsData

class SldpWSHelperSpeedTestInvokeSuspendInlinedCompareByClosure1x1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(
        (o1 as WsData.Domain).sort,
        (o2 as WsData.Domain).sort,
    )
}
