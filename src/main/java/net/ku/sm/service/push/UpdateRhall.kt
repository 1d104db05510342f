/*
 * A push event type named "updateRhall", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateRhall(private val tmp: String = "updateRhall") : EventAction(tmp)
