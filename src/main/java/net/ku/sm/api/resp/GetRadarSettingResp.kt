/*
 * Gson fills this from four JSON keys: a list of strings under RDXHRUrl and three single strings.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

/**
 * Property names follow the keys as spelled, including RadarProtocal.
 */
data class GetRadarSettingResp(
    @SerializedName("RDXHRUrl")
    val rDXHRUrl: List<String>,
    @SerializedName("RadarService")
    val radarService: String,
    @SerializedName("RadarUrlSearch")
    val radarUrlSearch: String,
    @SerializedName("RadarProtocal")
    val radarProtocal: String
) : ApiResp()
