/*
 * Groups host entries, as CdnMap lists, by service, with Gson filling each list from the JSON key
 * of the same name.
 */
package net.ku.sm.data

import com.google.gson.annotations.SerializedName

/**
 * Every group defaults to an empty list when the object is built without it.
 */
data class SmHosts(
    @SerializedName("programRS") val programRS: List<CdnMap> = emptyList(),
    @SerializedName("chatRS") val chatRS: List<CdnMap> = emptyList(),
    @SerializedName("appAPI") val appAPI: List<CdnMap> = emptyList(),
    @SerializedName("imgAPI") val imgAPI: List<CdnMap> = emptyList(),
    @SerializedName("memberAPI") val memberAPI: List<CdnMap> = emptyList(),
    @SerializedName("downloadAPI") val downloadAPI: List<CdnMap> = emptyList()
)
