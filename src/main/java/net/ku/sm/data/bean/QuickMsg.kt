/*
 * Gson-mapped pair of an integer id and a text value from the JSON keys id and val.
 */
package net.ku.sm.data.bean

import com.google.gson.annotations.SerializedName

data class QuickMsg(
    @SerializedName("id")
    val id: Int,
    @SerializedName("val")
    val `val`: String
)
