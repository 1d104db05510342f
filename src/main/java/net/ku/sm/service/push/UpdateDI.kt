/*
 * A push event type named "updateDI", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateDI(private val tmp: String = "updateDI") : EventAction(tmp)
