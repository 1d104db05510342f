/*
 * Describes an additional-verification upload result whose two fields are nullable, so JSON keys
 * that are absent or null come through as null.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

import net.ku.ku.value.MaskTag

@MaskTag
data class MemberAdditionallyVerifyUploadResp(
    @MaskTag
    @SerializedName("FileName")
    val filename: String?,

    @SerializedName("Uploaded")
    val uploaded: Int?,
)
