/*
 * Request envelope that Gson writes with the JSON field names Cmd and Content.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

data class ApiRequest @JvmOverloads constructor(
    @SerializedName(value = "Cmd")
    val cmd: String,
    @SerializedName(value = "Content")
    val data: String?
)
