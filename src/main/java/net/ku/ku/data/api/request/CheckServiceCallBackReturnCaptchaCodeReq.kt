/*
 * Defines a request body whose properties Gson maps to the JSON keys given in each SerializedName
 * annotation.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers set only the ones they need.
 */
data class CheckServiceCallBackReturnCaptchaCodeReq(
    @SerializedName("CellPhone") val cellPhone: String? = null,
    @SerializedName("IdyKey") val idyKey: String? = null,
    @SerializedName("IdyKey2") val idyKey2: String? = null,
    @SerializedName("AccountID") val accountID: String? = null,
    @SerializedName("NoSMSProvider") val noSMSProvider: Boolean? = null
)
