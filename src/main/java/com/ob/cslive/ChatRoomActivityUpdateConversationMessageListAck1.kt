/*
 * Predicate selecting chat records whose conversationID equals the ConversationID in an
 * update-conversation-message-list acknowledgement response.
 */
package com.ob.cslive

import com.ob.cslive.model.UpdateConversationMessageListAckResponse
import com.ob.cslive.model.azChatRoomRecord

internal class ChatRoomActivityUpdateConversationMessageListAck1(private val result: UpdateConversationMessageListAckResponse): Function1<azChatRoomRecord, Boolean>{
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.conversationID == result.ConversationID
    }
}
