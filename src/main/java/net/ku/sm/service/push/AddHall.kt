/*
 * Event type that hands the default tag "addHall" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class AddHall(
    private val tmp: String = "addHall"
) : EventAction(tmp)
