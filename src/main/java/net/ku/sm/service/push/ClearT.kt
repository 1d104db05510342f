/*
 * Event type that passes "clearT" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class ClearT(
    private val tmp: String = "clearT"
) : EventAction(tmp)
