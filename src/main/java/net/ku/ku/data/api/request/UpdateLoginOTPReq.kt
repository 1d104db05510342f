/*
 * Carries a pay number, an OTP and the integer otpVerrfyType, serialized under the key
 * OTPVerrfyType.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateLoginOTPReq(
    @SerializedName("PayNumber")
    val payNumber: String,
    @SerializedName("OTP")
    val otp: String,
    @SerializedName("OTPVerrfyType")
    val otpVerrfyType: Int,
)
