/*
 * A push event type named "updateGC", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateGC(private val tmp: String = "updateGC") : EventAction(tmp)
