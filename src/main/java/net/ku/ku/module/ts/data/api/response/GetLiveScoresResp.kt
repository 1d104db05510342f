/*
 * Maps the live-score reply to a list of score links. Each link has a category, an image path, a
 * title and an address, all bound by @SerializedName.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetLiveScoresResp : BaseErrorResp() {
    @SerializedName("ListLiveGoalInfo")
    var listLiveGoalInfo: List<LiveGoalInfo>? = null

    /**
     * The defaults keep each field an empty string when its key is absent from an entry.
     */
    class LiveGoalInfo {
        /**
         * 類別 0:足球 1:棒球(美式足球)
         */
        @SerializedName("s_f_Type")
        var type: String = ""

        /**
         * 圖片路徑
         */
        @SerializedName("s_f_ImageUrl")
        var imageUrl: String = ""

        /**
         * 比分連結標題
         */
        @SerializedName("s_f_Title")
        var title: String = ""

        /**
         * 比分連結網址
         */
        @SerializedName("s_f_WebSite")
        var webSite: String = ""
    }
}
