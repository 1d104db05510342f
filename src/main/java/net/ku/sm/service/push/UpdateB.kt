/*
 * Event action registered in the lookup under the name updateB.
 */
package net.ku.sm.service.push

data class UpdateB(private val tmp: String = "updateB") : EventAction(tmp)
