/*
 * Event type that passes "addHot" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class AddHot(
    private val tmp: String = "addHot"
) : EventAction(tmp)
