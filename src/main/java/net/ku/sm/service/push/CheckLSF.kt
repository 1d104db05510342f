/*
 * Event type that passes "checkLSF" to EventAction; equality compares only the tag.
 */
package net.ku.sm.service.push

data class CheckLSF(
    private val tmp: String = "checkLSF"
) : EventAction(tmp)
