/*
 * Carries instant-transfer timing settings read from JSON; every field defaults to 0, so an absent
 * key reads as 0.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetInstantTransferSettingResp(
    @SerializedName("LimitedTime") val limitedTime: Int = 0,
    @SerializedName("PollingTime") val pollingTime: Int = 0,
    @SerializedName("DeleteTime") val deleteTime: Int = 0
)
