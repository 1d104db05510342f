/*
 * Predicate that is true only for records whose layoutType is the chat-start info or system info
 * value.
 */
package com.ob.cslive

import com.ob.cslive.model.azChatRoomRecord

internal object ChatRoomActivityClearInfoMessageClosure : (azChatRoomRecord) -> Boolean {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.layoutType == azChatRoomRecord.VALUE_CHATSTART_INFO || it.layoutType == azChatRoomRecord.VALUE_SYSTEM_INFO
    }
}
