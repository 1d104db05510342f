package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * One wallet setting row, identified by ConfigName and ParamName, with an integer ParamValue.
 */
data class GetCryptoCurrencyWalletSettingResp(
    @SerializedName("ConfigName") val ConfigName: String,
    @SerializedName("ParamName") val ParamName: String,
    @SerializedName("ParamCName") val ParamCName: String,
    @SerializedName(value = "ParamValue") val ParamValue: Int
)
