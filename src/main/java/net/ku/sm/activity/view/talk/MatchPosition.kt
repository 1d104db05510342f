package net.ku.sm.activity.view.talk

import android.net.Uri

import com.google.gson.annotations.SerializedName

/**
 * 存放對用戶ID與表情的比對結果
 *
 * @property resPath 表情的資源路徑
 * @property at 抓取用戶ID結果時會保存用戶ID在此
 */
data class MatchPosition(
    @SerializedName("start")
    val start: Int,
    @SerializedName("end")
    val end: Int,
    @SerializedName("resPath")
    val resPath: Uri? = null,
    @SerializedName("at")
    val at: String = "",
    @SerializedName("emoji")
    val emoji: String = ""
)
