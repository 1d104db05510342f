/*
 * Maps one platform access rule from JSON: a service ID and whether it is enabled.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetAllPlatformAccessRuleResp(
    @SerializedName("ServiceID") val serviceID: String,
    @SerializedName(value = "IsEnabled") val isEnabled: Boolean
)
