/*
 * Event action registered in the lookup under the name sendGM.
 */
package net.ku.sm.service.push

data class SendGM(private val tmp: String = "sendGM") : EventAction(tmp)
