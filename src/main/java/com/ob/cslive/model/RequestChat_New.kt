package com.ob.cslive.model

/**
 * Nullable fields mean no previous conversation; IsAPP defaults to true.
 */
class RequestChat_New {
    var QuestionID: Int = 0
    var QuestionName: String = ""
    var Keyword: String = ""
    var LastConversationID: String = ""
    var LastConversationBEAccountID: Int? = null
    var ConversationEndTime: String? = null
    var IsAPP: Boolean = true
    var AppUserAgent: String = ""
    var AppOS: String = ""
}
