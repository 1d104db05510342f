/*
 * System event action; when it is created by name lookup, fromCloseAll always stays false.
 */
package net.ku.sm.service.push

data class PWsNoCon2Establish(private val tmp: String = "PWsNoCon2Establish", val fromCloseAll: Boolean = false) : EventAction(tmp), SMSysEvent
