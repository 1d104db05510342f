/*
 * Event action registered in the lookup under the name delHall.
 */
package net.ku.sm.service.push

data class DelHall(private val tmp: String = "delHall") : EventAction(tmp)
