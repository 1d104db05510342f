/*
 * Carries a customer service status flag and a message that is allowed to be null.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetCustomerServiceStatusSettingResp(
    @SerializedName("Message") val Message: String? = "",
    @SerializedName(value = "Status") val Status: Boolean
)
