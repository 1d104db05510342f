package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

// 回电设定
data class CreateCallbackReq(
    @SerializedName("QuestionTypeID") var QuestionTypeID: Int? = null ,
    @SerializedName("CallbackLanguageID") var CallbackLanguageID: Int? = null,
    @SerializedName("Phone") var Phone: String? = null,
    @SerializedName("AccountID") val accountID: String? = null,
    @SerializedName("FingerIDX") var fingerIDX: String? = null
)
