/*
 * Contract for sequenced events: each exposes sn, an action name and a string cache key.
 */
package net.ku.sm.service.resp

interface BaseEventResp {
    val sn: Long
    val action: String

    fun cachePk() : String
}
