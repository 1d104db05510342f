/*
 * A push event type named "updateMenu", passed to EventAction's constructor.
 */
package net.ku.sm.service.push

data class UpdateMenu(private val tmp: String = "updateMenu") : EventAction(tmp)
