/*
 * Event action registered in the lookup under the name refreshLive.
 */
package net.ku.sm.service.push

data class RefreshLive(private val tmp: String = "refreshLive") : EventAction(tmp)
