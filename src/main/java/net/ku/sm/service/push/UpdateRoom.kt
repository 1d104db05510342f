/*
 * A push event type named "updateRoom", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateRoom(private val tmp: String = "updateRoom") : EventAction(tmp)
