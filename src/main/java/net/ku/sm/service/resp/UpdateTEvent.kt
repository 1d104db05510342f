/*
 * Gson-mapped chat update event with a list of UpdateTChat entries, self, limit settings and an
 * istalk flag, mostly nullable.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.bean.UpdateTChat

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that fills in
 * these defaults.
 */
data class UpdateTEvent(
    @SerializedName(value = "action")
    val action: String ="",
    @SerializedName(value = "data")
    val data: List<UpdateTChat>? = null,
    @SerializedName(value = "self")
    val self: String? = "",
    @SerializedName(value = "isLimit")
    val isLimit: Int? = null,
    @SerializedName(value = "limitT")
    val limitT: String? = null,
    @SerializedName(value = "limit")
    val limit: List<String>? = null,
    @SerializedName(value = "istalk")
    val istalk: Int? = null,
    @SerializedName(value = "sn")
    val sn: Int = 0

)
