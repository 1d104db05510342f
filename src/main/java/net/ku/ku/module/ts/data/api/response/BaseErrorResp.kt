/*
 * Base response type; subclasses inherit an optional error code read from sErrorCode.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

open class BaseErrorResp {
    /**
     * 錯誤碼
     */
    @SerializedName(value = "sErrorCode")
    val sErrorCode: String? = null
}
