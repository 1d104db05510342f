/*
 * Feedback request body; Rating starts at 1 and AddService stays null unless set.
 */
package com.ob.cslive.model

data class FeedBackeRequest(
    var ConversationID: String = "",
    var Rating: Int = 1,
    var FeedBack: String = "",
    var AccountToken: String = "",
    var ServiceToken: String = "",
    var AddService: Boolean? = null
)
