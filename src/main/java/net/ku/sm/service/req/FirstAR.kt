/*
 * Request body of value, info and keepL, with the action firstARM; value goes out under the JSON
 * key val.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstAR(

    @SerializedName("val")
    val value: Int,

    @SerializedName("info")
    val info: Int,

    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstARM"
}
