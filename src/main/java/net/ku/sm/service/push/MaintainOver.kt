/*
 * Event action keyed by mt_over, with the name kept as a constant.
 */
package net.ku.sm.service.push

data class MaintainOver(private val tmp: String = aName) : EventAction(tmp) {

    companion object {
        const val aName = "mt_over"
    }
}
