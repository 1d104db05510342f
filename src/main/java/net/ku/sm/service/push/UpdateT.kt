/*
 * A push event type named "updateT", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateT(private val tmp: String = "updateT") : EventAction(tmp)
