/*
 * Returns whether phone verification for a protect code is over its limit, plus a message.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class CheckProtectCodeCellPhoneOverLimitResp(
    @SerializedName("VerifiedOverLimit")
    val VerifiedOverLimit: Boolean,
    @SerializedName("Message")
    val Message: String
)
