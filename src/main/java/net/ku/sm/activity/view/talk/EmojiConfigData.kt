package net.ku.sm.activity.view.talk

import com.google.gson.annotations.SerializedName

/**
 * 表情設定
 */
data class EmojiConfigData(
    /**
     * 設定的版本號
     */
    @SerializedName("version")
    val version: Int,
    /**
     * 直播室鍵盤上顯示的表情類型
     */
    @SerializedName("liveRoomKeyboardEmojiTypes")
    val liveRoomKeyboardEmojiTypes: List<String>,
    /**
     * 體育房間鍵盤上顯示的表情類型
     */
    @SerializedName("sportRoomKeyboardEmojiTypes")
    val sportRoomKeyboardEmojiTypes: List<String>,
    /**
     * 節目房間鍵盤上顯示的表情類型
     */
    @SerializedName("programRoomKeyboardEmojiTypes")
    val programRoomKeyboardEmojiTypes: List<String>,
    /**
     * 活動房間鍵盤上顯示的表情類型
     */
    @SerializedName("activityRoomKeyboardEmojiTypes")
    val activityRoomKeyboardEmojiTypes: List<String>,
    /**
     * 文章留言鍵盤上顯示的表情類型
     */
    @SerializedName("articleKeyboardEmojiTypes")
    val articleKeyboardEmojiTypes: List<String>,
    /**
     * 所有表情類型對應的設定(貼圖、APNG、前綴、版本等資訊)
     */
    @SerializedName("allEmojiTypeInfos")
    val allEmojiTypeInfos: List<EmojiVersionData>,
)
