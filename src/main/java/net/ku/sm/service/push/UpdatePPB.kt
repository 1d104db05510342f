/*
 * A push event type named "updatePPB", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdatePPB(private val tmp: String = "updatePPB") : EventAction(tmp)
