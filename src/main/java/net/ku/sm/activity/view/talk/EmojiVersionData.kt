package net.ku.sm.activity.view.talk

import com.google.gson.annotations.SerializedName

/**
 * 表情的描述設定
 */
data class EmojiVersionData(
    /**
     * 路徑的表情前綴
     */
    @SerializedName("prefix")
    val prefix: String,
    /**
     * 是否為貼圖
     */
    @SerializedName("isSticker")
    val isSticker: Boolean,
    /**
     * 是否為APNG
     */
    @SerializedName("isAPNG")
    val isAPNG: Boolean,
    @SerializedName("version")  // 版本號
    val version: Int,
)
