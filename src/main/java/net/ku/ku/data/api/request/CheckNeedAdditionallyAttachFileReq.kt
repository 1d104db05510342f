/*
 * Gson request body that holds a single account name under the key AccountName.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class CheckNeedAdditionallyAttachFileReq(
    @SerializedName("AccountName")
    val accountName: String
)
