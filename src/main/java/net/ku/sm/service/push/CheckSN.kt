/*
 * Event type that hands the default tag "checkSN" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class CheckSN(
    private val tmp: String = "checkSN"
) : EventAction(tmp)
