/*
 * Predicate that matches chat records whose isTypingMessage() returns true.
 */
package com.ob.cslive

import com.ob.cslive.model.azChatRoomRecord

internal object ChatRoomActivityCancelTypingMessageClosure : (azChatRoomRecord) -> Boolean {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.isTypingMessage()
    }
}
