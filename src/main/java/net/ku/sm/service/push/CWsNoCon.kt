/*
 * Event type that passes "CWsNoCon" to EventAction and also implements SMSysEvent.
 */
package net.ku.sm.service.push

data class CWsNoCon(
    private val tmp: String = "CWsNoCon"
) : EventAction(tmp), SMSysEvent
