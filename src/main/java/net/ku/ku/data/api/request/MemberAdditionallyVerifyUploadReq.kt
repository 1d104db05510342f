/*
 * Upload request pairing a file name with its content; the class carries MaskTag with isSpecial
 * set, and only FileContent carries a field-level MaskTag.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import net.ku.ku.value.MaskTag

@MaskTag(isSpecial = true)
data class MemberAdditionallyVerifyUploadReq (
    @SerializedName("FileName")
    val filename: String,
    @MaskTag
    @SerializedName("FileContent")
    val filecontent: String
)
