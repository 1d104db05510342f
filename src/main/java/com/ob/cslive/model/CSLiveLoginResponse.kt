/*
 * Models the login reply: an outer result type takes the nested data class as its type argument,
 * and Gson fills that class from JSON. Properties with SerializedName read the JSON key named in
 * the annotation, while the rest are matched by their own capitalized names. Every field is
 * nullable except ImageUrl, UploadCount and UploadVideoLimit, which keep their initial values when
 * the key is absent.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

class CSLiveLoginResponse : IApiResult<CSLiveLoginResponse.CSLiveLoginData>() {
    /**
     * It has a no-argument constructor, so Gson runs the initializers, and keys missing from the
     * reply stay null, empty or zero.
     */
    class CSLiveLoginData {
        @SerializedName("AccountID") var accountID: Long? = null
        @SerializedName("AccountType") var accountType: Int? = null
        var AccountTypeGroup: Int? = null
        @SerializedName("AppKey") var appKey: String? = null
        @SerializedName("Bulletin") var bulletin: String? = null
        @SerializedName("BulletinWaitBoard") var bulletinWaitBoard: String? = null
        var CompanyID: Int? = null
        var CompanyName: String? = null
        /**
         * Each entry is one tunnel record; ConnectAcces lists its key names.
         */
        @SerializedName("ConnectAccess") var connectAccess: List<ConnectAcces>? = null
        var EndConversationCount: Int? = null
        var GeneralGroupLevelList: List<Int>? = null
        var GreetingMessage: String? = null
        var HighGroupLevelList: List<Int>? = null
        @SerializedName("HotQuestionTitleList") var hotQuestionTitleList: List<HotQuestionTitle>? = null
        @SerializedName("ImageUrl") var imageUrl: String = ""
        var IntelligentCustomerService: Boolean? = null
        var IsServiceHours: Boolean? = null
        @SerializedName("IsVIP") var isVIP: Boolean? = null
        var LanguageIDList: List<Int>? = null
        @SerializedName("LastBEAccountID") var lastBEAccountID: Int? = null
        var LastConversationEndTime: String? = null
        @SerializedName("LastConversationID") var lastConversationID: String? = null
        var LoginName: String? = null
        @SerializedName("LoginToken") var loginToken: String? = null
        var LoginType: String? = null
        var LoginTypeName: Int? = null
        @SerializedName("MaxConnect") var maxConnect: Int? = null
        var OfflineMessage: String? = null
        var PicturePath: String? = null
        @SerializedName("RealName") var realName: String? = null
        var Remark: String? = null
        var ServiceAreaList: List<Int>? = null
        var Site: String? = null
        /**
         * Zero means either a reported zero or a missing key; the two cannot be told apart.
         */
        @SerializedName("UploadCount") var uploadCount: Int = 0
        @SerializedName("UploadVideoLimit") var uploadVideoLimit: Int = 0
        @SerializedName("UserID") var userID: String? = null
        var Voice: Boolean? = null
        var Website: String? = null
        @SerializedName("WelcomeMessage") var welcomeMessage: String? = null
    }
}
