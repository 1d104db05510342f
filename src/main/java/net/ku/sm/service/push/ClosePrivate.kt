/*
 * Event type whose default tag "closeP" is shorter than its class name.
 */
package net.ku.sm.service.push

data class ClosePrivate(
    private val tmp: String = "closeP"
) : EventAction(tmp)
