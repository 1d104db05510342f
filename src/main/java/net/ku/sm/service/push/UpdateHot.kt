/*
 * A push event type named "updateHot", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateHot(private val tmp: String = "updateHot") : EventAction(tmp)
