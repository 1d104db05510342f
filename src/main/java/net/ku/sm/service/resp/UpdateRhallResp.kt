/*
 * Holds a Gson-mapped message with an integer menu list, an action tag and sn.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

/**
 * The action tag defaults to updateRhall when the caller omits it.
 */
data class UpdateRhallResp (
    @SerializedName(value = "menu")
    val menu: List<Int>,
    @SerializedName(value = "action")
    val action: String ="updateRhall",
    @SerializedName(value = "sn")
    val sn: Int,
)
