/*
 * Event type that hands the default tag "checkLS" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class CheckLS(
    private val tmp: String = "checkLS"
) : EventAction(tmp)
