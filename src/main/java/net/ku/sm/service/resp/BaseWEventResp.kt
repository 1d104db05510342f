/*
 * Generic contract with a mutable maxSn, a boolean check-and-update taking a T, and conversion to
 * T.
 */
package net.ku.sm.service.resp

interface BaseWEventResp<T> {
    var maxSn: Long
    fun checkAndUpdate(t: T) : Boolean
    fun asT() : T
}
