/*
 * Sends an OTP and an ID number, plus a nullable pay number, as one JSON request.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateIDNumberReq(
    @SerializedName("PayNumber")
    val payNumber: String?,
    @SerializedName("OTP")
    val otp: String,
    @SerializedName("IDNumber")
    val idNumber: String,
)
