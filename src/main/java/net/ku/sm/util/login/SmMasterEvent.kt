/*
 * Sealed event set passed to onEvent2Sm and onEvent2Master, so a when can cover every subtype.
 */
package net.ku.sm.util.login

import net.ku.sm.data.SmHosts

sealed class SmMasterEvent {
    data class SmHost2S(val smHosts: SmHosts) : SmMasterEvent()
    data class SmWriteErrorLog2M(val msg: String) : SmMasterEvent()
    data class OpenEventUrl(val url: String) : SmMasterEvent()
    object SendYourUrlList2M : SmMasterEvent()
    object OnResumeEvent : SmMasterEvent()
    object SendMemberErrorLog : SmMasterEvent()
}
