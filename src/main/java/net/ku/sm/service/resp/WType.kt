/*
 * Holds the newest event by sn, replacing it only with a strictly higher one under the instance
 * lock.
 */
package net.ku.sm.service.resp

data class WType<T : BaseEventResp>(
    var eventResp: T
) {
    @Synchronized
    fun checkAndUpdate(t: T): Pair<Long, Boolean> {
        return if (eventResp.sn < t.sn) {
            eventResp = t
            Pair(second = true, first = t.sn)
        } else Pair(second = false, first = eventResp.sn)
    }
}
