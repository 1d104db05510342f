/*
 * Event action keyed by unKnow, with the name kept as a constant.
 */
package net.ku.sm.service.push

data class UnKnow(private val tmp: String = aName) : EventAction(tmp) {

    companion object {
        const val aName = "unKnow"
    }
}
