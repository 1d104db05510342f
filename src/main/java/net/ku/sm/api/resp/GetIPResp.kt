/*
 * Holds the single string the server sends under the key Ip.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class GetIPResp(
    @SerializedName("Ip")
    val ip: String
) : ApiResp()
