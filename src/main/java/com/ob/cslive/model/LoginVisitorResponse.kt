/*
 * Gson model of a login reply that carries the account's token and profile. It reuses IApiResult's
 * Data/Error envelope, with Data typed as CSLiveLoginData. CSLiveLoginData wraps the result codes
 * and an AccountDetail. Gson fills fields by reflection, so non-null Kotlin types do not guarantee
 * that the JSON key was present.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

class LoginVisitorResponse : IApiResult<LoginVisitorResponse.CSLiveLoginData>(){

    /**
     * ResultCode, ResultIntCode and ResultMessage have no annotation, so the JSON keys must match
     * these names exactly.
     */
    data class CSLiveLoginData(

        @SerializedName("AccountDetail") var accountDetail: AccountDetail,

        var ResultCode: String,

        var ResultIntCode: Int,

        var ResultMessage: String
    )

    /**
     * Nullable fields such as LastBEAccountID may be absent for an account with no past
     * conversation.
     */
    data class AccountDetail(
        // 結束會話數
        val EndConversationCount: Int,
        // 來源
        val FromType: Int,
        // 最後服務的客服
        val LastBEAccountID: Int?,
        // 最後結束會話時間
        val LastConversationEndTime: String?,
        // 最後留下的對話ID
        val LastConversationID: String?,
        // 圖片路徑
        val PicturePath: String?,
        // 推薦的URL(會話開啟時上一個頁面)
        val Refer: String,
        // 備註
        val Remark: String?,
        // User登入憑證
        @SerializedName("Token") val token: String,
        // 連線ID
        @SerializedName("AccountID") val accountID: Long,
        // 連線身分
        val AccountType: Int,
        // 帳戶身分群組
        val AccountTypeGroup: Int,
        // APP 識別碼
        val AppKey: String,
        // 電子郵件
        val Email: String,
        // 性別
        val Gender: Int,
        // 暱稱
        @SerializedName("RealName") val realName: String,
        val Site: String,
        @SerializedName("UserID") val userID: String?
    )
}
