/*
 * Event action registered in the lookup under the name updateAR.
 */
package net.ku.sm.service.push

data class UpdateAR(private val tmp: String = "updateAR") : EventAction(tmp)
