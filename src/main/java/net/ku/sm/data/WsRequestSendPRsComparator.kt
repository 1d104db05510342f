/*
 * Comparator for parked (action, callback) pairs, used by RepoRsSendPRsClosure to order doSendList
 * before flushing it when the check list is empty.
 */
package net.ku.sm.data

import java.util.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues
import net.ku.sm.service.Callback
import net.ku.sm.service.req.SMWsAction

// Orders queued actions by their numeric dc value
class WsRequestSendPRsComparator : Comparator<Pair<SMWsAction, Callback<*, *>?>> {
    /**
     * Numeric parsing puts "9" before "10", unlike string order; a non-numeric dc makes parseLong
     * throw NumberFormatException.
     */
    override fun compare(a: Pair<SMWsAction, Callback<*, *>?>, b: Pair<SMWsAction, Callback<*, *>?>): Int =
        compareValues(java.lang.Long.parseLong(a.first.dc), java.lang.Long.parseLong(b.first.dc))
}
