/*
 * Event type that passes "addGC" to EventAction; instances with equal tags are equal.
 */
package net.ku.sm.service.push

data class AddGC(
    private val tmp: String = "addGC"
) : EventAction(tmp)
