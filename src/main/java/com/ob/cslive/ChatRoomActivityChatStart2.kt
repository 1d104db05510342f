/*
 * Singleton predicate that matches only chat records laid out as a VIP welcome message.
 */
package com.ob.cslive

import com.ob.cslive.model.azChatRoomRecord

internal object ChatRoomActivityChatStart2 : Function1<azChatRoomRecord, Boolean> {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.layoutType == azChatRoomRecord.VALUE_VIP_WELCOME_MESSAGE
    }
}
