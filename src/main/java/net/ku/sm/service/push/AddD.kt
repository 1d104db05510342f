/*
 * Event type that hands the default tag "addD" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class AddD(
    private val tmp: String = "addD"
) : EventAction(tmp)
