/*
 * Submits two attachment file URLs in one request, and only AttachFileUrl2 carries the MaskTag
 * annotation.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import net.ku.ku.value.MaskTag

data class UpdateMemberInfoAttachFileUrlReq(
    @SerializedName("AttachFileUrl1")
    val AttachFileUrl1: String,
    @SerializedName("AttachFileUrl2")
    @MaskTag
    val AttachFileUrl2: String,
)
