/*
 * Sends the channel number under the JSON name Route and the CDN value under Cdn.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

data class GetStreamerSecurityCodeReq(
    @SerializedName("Route") private val channelNo: String?,
    @SerializedName("Cdn") private val headerRequestCdn: String?,
)
