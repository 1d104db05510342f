/*
 * A push event type named "updateInfo", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateInfo(private val tmp: String = "updateInfo") : EventAction(tmp)
