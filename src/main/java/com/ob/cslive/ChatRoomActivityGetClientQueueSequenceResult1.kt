/*
 * Singleton predicate matching every chat record whose layout type is system info, whatever its
 * messageType.
 */
package com.ob.cslive

import com.ob.cslive.model.azChatRoomRecord

internal object ChatRoomActivityGetClientQueueSequenceResult1 : Function1<azChatRoomRecord, Boolean> {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.layoutType == azChatRoomRecord.VALUE_SYSTEM_INFO
    }
}
