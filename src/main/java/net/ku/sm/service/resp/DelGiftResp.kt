package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

/**
 * DelGift
 */
data class DelGiftResp(
    @SerializedName("action")
    val action: String,
    @SerializedName("giftId")
    val giftId: Int,
    @SerializedName("sn")
    val sn: Int
)
