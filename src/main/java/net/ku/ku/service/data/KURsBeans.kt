/*
 * Gson-mapped message types share one sealed parent, so a `when` over KURsBeans can cover both
 * cases; JSON keys come from `SerializedName`, not property names.
 */
package net.ku.ku.service.data

import com.google.gson.annotations.SerializedName

@Suppress("EnumEntryName", "ClassName")
sealed class KURsBeans {

    /**
     * Only `action` must be supplied; `sn` and `no` are nullable vars that can be filled in later.
     */
    data class Action(
            @SerializedName("action") val action: String,
            @SerializedName("sn")
            var sn: Int?,
            @SerializedName("no")
            var no: Long?
    ) : KURsBeans()


    /**
     * Every parameter has a default, so Kotlin adds a no-argument constructor and fields missing
     * from the JSON keep their defaults, e.g. `registerEnable` stays true; the "sn" key is read
     * into `no`.
     */
    data class SwitchControllerResp(
            @SerializedName("action") val action: String = "",
            @SerializedName("viewType") val viewType: Int = 0,
            @SerializedName("smViewType") val smViewType: Int = 0,
            @SerializedName("customerServiceEnable") val customerServiceEnable: Boolean = false,
            @SerializedName("registerEnable") val registerEnable: Boolean = true,
            @SerializedName("bt") val bt: Int = 0,
            @SerializedName("sn") val no: Long = 0L,
            @SerializedName("sendSN") val sendSN: Int = 0,
            @SerializedName("offerControl") val offerControl: ControlInfo? = null,
            @SerializedName("floatBtnControl") val floatBtnControl: ArrayList<FloatControlInfo.Receiver>? = ArrayList(),
            @SerializedName("lineFloatBtnControl") val lineFloatBtnControl: FloatControlInfo.Receiver? = null
    ) : KURsBeans()
}
