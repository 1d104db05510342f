/*
 * Maps one crypto wallet setting from JSON: a config name, a parameter name, the ParamCName text
 * and an integer value.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetCryptoCurrencyWalletSettingResp(
    @SerializedName("ConfigName") val configName: String,
    @SerializedName("ParamName") val paramName: String,
    @SerializedName("ParamCName") val paramCName: String,
    @SerializedName(value = "ParamValue") val paramValue: Int
)
