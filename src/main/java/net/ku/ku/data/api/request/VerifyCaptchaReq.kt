package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * 以圖辨字 驗證码 簡訊驗證
 */
data class VerifyCaptchaReq(
    @SerializedName("AccountID")
    var accountID: String? = null,
    @SerializedName("CellPhone")
    var cellPhone: String? = null,
    @SerializedName("CaptchaCode")
    var captchaCode: String = "",
    @SerializedName("VerifyUsage")
    var verifyUsage: Int=0,
    // 同步更新
    @SerializedName("SyncUpdate")
    var SyncUpdate: Boolean = false,
    @SerializedName("IsReceiveSMS")
    var IsReceiveSMS: String? = null,
    @SerializedName("ModifyContent")
    var ModifyContentList: List<ModifyContentReq>? = null,
    @SerializedName("IsRunGeneralSMSStatus")
    var IsRunGeneralSMSStatus: Boolean? = true
    ) : BaseReq()
