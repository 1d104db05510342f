package net.ku.sm.service.push

/**
 * System event; fromCloseAll is part of equality, so same tag alone does not match.
 */
data class CWsNoCon2Establish(
    private val tmp: String = "CWsNoCon2Establish",
    //是否從所有聊天關閉的地方發生的建立
    //true 是, false 不是
    val fromCloseAll: Boolean = false
) : EventAction(tmp), SMSysEvent
