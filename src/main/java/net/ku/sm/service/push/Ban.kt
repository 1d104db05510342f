/*
 * Event type that passes "ban" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class Ban(
    private val tmp: String = "ban"
) : EventAction(tmp)
