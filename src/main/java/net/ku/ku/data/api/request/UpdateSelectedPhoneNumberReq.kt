/*
 * Two required strings that Gson serializes under the PayNumber and SelectedPhoneNumber JSON keys.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateSelectedPhoneNumberReq(
    // 金流代號
    @SerializedName("PayNumber")
    val payNumber:String,

    // 對應值
    @SerializedName("SelectedPhoneNumber")
    val selectedPhoneNumber:String
)
