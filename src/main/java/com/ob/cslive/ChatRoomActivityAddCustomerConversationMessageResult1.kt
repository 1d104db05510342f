/*
 * Predicate that picks chat records whose responseID equals the ResponseID carried by the given
 * message response.
 */
package com.ob.cslive

import com.ob.cslive.model.ChatMessageResponse
import com.ob.cslive.model.azChatRoomRecord

internal class ChatRoomActivityAddCustomerConversationMessageResult1(private val result: ChatMessageResponse) :
    Function1<azChatRoomRecord, Boolean> {
    override fun invoke(it: azChatRoomRecord): Boolean {
        return it.responseID == result.ResponseID
    }
}
