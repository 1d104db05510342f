/*
 * Generic Gson envelope: replies hold typed "Data" plus an optional "Error" with code and message;
 * subclasses fix T.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

open class IApiResult<T> {

    @SerializedName("Data")
    var data: T? = null
    @SerializedName("Error")
    var error: ErrorData? = null

    data class ErrorData(
        @SerializedName("Code")
        val code: Int,
        @SerializedName("Message")
        val message: String
    )
}
