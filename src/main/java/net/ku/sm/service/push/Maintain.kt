/*
 * Maintenance event action whose name constant mt is its lookup key.
 */
package net.ku.sm.service.push

data class Maintain(private val tmp: String = aName) : EventAction(tmp) {

    companion object {
        const val aName = "mt"
    }
}
