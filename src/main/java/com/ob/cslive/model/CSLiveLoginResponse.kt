package com.ob.cslive.model

/**
 * Login result whose payload type is fixed to CSLiveLoginData through IApiResult.
 */
class CSLiveLoginResponse : IApiResult<CSLiveLoginResponse.CSLiveLoginData>() {
    /**
     * Fields default to null, so a response that omits them leaves them null rather than failing.
     */
    class CSLiveLoginData {
        var AccountID: Long? = null
        var AccountType: Int? = null
        var AccountTypeGroup: Int? = null
        var AppKey: String? = null
        var Bulletin: String? = null
        var BulletinWaitBoard: String? = null
        var CompanyID: Int? = null
        var CompanyName: String? = null
        var ConnectAccess: List<ConnectAcces>? = null
        var EndConversationCount: Int? = null
        var GeneralGroupLevelList: List<Int>? = null
        var GreetingMessage: String? = null
        var HighGroupLevelList: List<Int>? = null
        var HotQuestionTitleList: List<HotQuestionTitle>? = null
        /**
         * Unlike most fields, ImageUrl, UploadCount and UploadVideoLimit are non-null, defaulting
         * to empty or zero.
         */
        var ImageUrl: String = ""
        var IntelligentCustomerService: Boolean? = null
        var IsServiceHours: Boolean? = null
        var IsVIP: Boolean? = null
        var LanguageIDList: List<Int>? = null
        var LastBEAccountID: Int? = null
        var LastConversationEndTime: String? = null
        var LastConversationID: String? = null
        var LoginName: String? = null
        var LoginToken: String? = null
        /**
         * LoginType is a String while LoginTypeName is an Int; keep these types as they stand.
         */
        var LoginType: String? = null
        var LoginTypeName: Int? = null
        var MaxConnect: Int? = null
        var OfflineMessage: String? = null
        var PicturePath: String? = null
        var RealName: String? = null
        var Remark: String? = null
        var ServiceAreaList: List<Int>? = null
        var Site: String? = null
        var UploadCount: Int = 0
        var UploadVideoLimit: Int = 0
        var UserID: String? = null
        var Voice: Boolean? = null
        var Website: String? = null
        var WelcomeMessage: String? = null
    }
}
