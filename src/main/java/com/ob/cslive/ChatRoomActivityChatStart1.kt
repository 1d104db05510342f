/*
 * Predicate matching system-info records whose messageType is exactly 1; a null messageType never
 * matches.
 */
package com.ob.cslive

import com.ob.cslive.model.azChatRoomRecord

internal object ChatRoomActivityChatStart1 : Function1<azChatRoomRecord, Boolean> {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.layoutType == azChatRoomRecord.VALUE_SYSTEM_INFO && it.messageType != null && it.messageType == 1
    }
}
