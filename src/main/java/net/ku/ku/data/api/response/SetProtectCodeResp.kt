/*
 * Gson response model holding only a Message string.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class SetProtectCodeResp(
    @SerializedName("Message")
    val Message: String
)
