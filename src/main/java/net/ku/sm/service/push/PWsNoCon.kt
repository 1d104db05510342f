/*
 * System event action, also marked SMSysEvent, keyed by the name PWsNoCon.
 */
package net.ku.sm.service.push

data class PWsNoCon(private val tmp: String = "PWsNoCon") : EventAction(tmp), SMSysEvent
