/*
 * Gson-mapped "getDI" reply in which every field except the action may be null, so callers must
 * handle missing lists and numbers.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class GetDIResp(
    @SerializedName("pic")
    val pic: List<Pic>?,
    @SerializedName("title")
    val title: List<String>?,
    @SerializedName("showAct")
    val showAct: Int?,
    @SerializedName("defaultH")
    val defaultH: Int?
): SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "getDI"

    /**
     * Without SerializedName, Gson maps the JSON keys by these property names.
     */
    data class Pic(
        val src: String,
        val urlpc: String?,
        val urlm: String?
    )
}
