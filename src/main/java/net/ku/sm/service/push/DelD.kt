/*
 * Event type that passes "delD" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class DelD(
    private val tmp: String = "delD"
) : EventAction(tmp)
