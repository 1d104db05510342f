/*
 * Event type that hands the default tag "addInfo" to EventAction's constructor.
 */
package net.ku.sm.service.push

data class AddInfo(
    private val tmp: String = "addInfo"
) : EventAction(tmp)
