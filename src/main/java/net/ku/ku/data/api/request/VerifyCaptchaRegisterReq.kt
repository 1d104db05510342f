package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * 以圖辨字 驗證码 簡訊驗證
 */
data class VerifyCaptchaRegisterReq(
    @SerializedName("AccountID")
    var accountID: String? = null,
    @SerializedName("CellPhone")
    var cellPhone: String? = null,
    @SerializedName("CaptchaCode")
    var captchaCode: String? = null,
) : BaseReq()
