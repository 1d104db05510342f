/*
 * Describes one digital platform entry from JSON: its name and whether it is shown.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class GetDigitalPlatformListResp(
    @SerializedName("IsShow")
    val isShow: Boolean,
    @SerializedName("Name")
    val Name: String
)
