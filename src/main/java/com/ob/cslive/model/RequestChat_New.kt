/*
 * Holds a chat request for Gson; annotated properties map camel-case names onto the same
 * capitalized JSON keys that the unannotated ones use.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

class RequestChat_New {
    @SerializedName("QuestionID") var questionID: Int = 0
    var QuestionName: String = ""
    var Keyword: String = ""
    @SerializedName("LastConversationID") var lastConversationID: String = ""
    /**
     * Null by default, so Gson's default settings leave this key out.
     */
    @SerializedName("LastConversationBEAccountID") var lastConversationBEAccountID: Int? = null
    var ConversationEndTime: String? = null
    var IsAPP: Boolean = true
    @SerializedName("AppUserAgent") var appUserAgent: String = ""
    @SerializedName("AppOS") var appOS: String = ""
}
