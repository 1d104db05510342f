/*
 * Gson-serializable addQT request; the val property needs backticks in Kotlin because val is a
 * keyword.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class AddQT constructor(
    @SerializedName("id") val id: Int,
    @SerializedName("val") val `val`: String,
    @SerializedName("tc") val tc: Long,
    @SerializedName("cl") val cl: Int
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "addQT"
}
