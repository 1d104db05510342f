package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

/**
 * Property names are camelCase; the keys keep the server's PascalCase spelling.
 */
data class GetRadarRadarAnimateCodeResp(
    @SerializedName("Time")
    val time: String,
    @SerializedName("RadarAnimateCode")
    val radarAnimateCode: String
) : ApiResp()
