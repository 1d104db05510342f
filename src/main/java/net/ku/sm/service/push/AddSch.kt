/*
 * Event type that hands the default tag "addSch" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class AddSch(
    private val tmp: String = "addSch"
) : EventAction(tmp)
