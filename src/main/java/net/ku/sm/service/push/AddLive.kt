/*
 * Event type that passes "addLive" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class AddLive(
    private val tmp: String = "addLive"
) : EventAction(tmp)
