/*
 * Base class giving responses a shared Error field read from JSON.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

open class ApiResp {
    @SerializedName("Error")
    val error: Int? = -1
}
