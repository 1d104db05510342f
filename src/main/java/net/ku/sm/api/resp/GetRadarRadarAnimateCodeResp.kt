package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

/**
 * Property names keep the server's PascalCase spelling as well as the key.
 */
data class GetRadarRadarAnimateCodeResp(
    @SerializedName("Time")
    val Time: String,
    @SerializedName("RadarAnimateCode")
    val RadarAnimateCode: String
) : ApiResp()
