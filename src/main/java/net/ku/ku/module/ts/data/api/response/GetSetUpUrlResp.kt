/*
 * Maps the setup reply to three URL arrays. The class does not extend BaseErrorResp, so it has
 * none of that class's members.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetSetUpUrlResp{
    /**
     * 滾球秒數Url
     */
    @SerializedName("BallLiveUrl")
    var ballLiveUrl: Array<String>? = null
        /**
         * The private setter blocks Kotlin writes from outside the class, while Gson still fills
         * the field by reflection.
         */
        private set

    /**
     * 報表查詢Url
     */
    @SerializedName("GameDataUrl")
    var gameDataUrl: Array<String>? = null
        private set

    /**
     * 比分連結網址清單
     */
    @SerializedName("LiveScoreUrl")
    var liveScoreUrl: Array<String>? = null
        private set
}
