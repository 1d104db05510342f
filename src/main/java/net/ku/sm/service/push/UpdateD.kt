/*
 * A push event type named "updateD", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateD(private val tmp: String = "updateD") : EventAction(tmp)
