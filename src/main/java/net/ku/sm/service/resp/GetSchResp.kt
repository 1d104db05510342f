/*
 * Gson-mapped "getSch" reply that holds three lists: schedule entries (ls), broadcast entries (ss)
 * and live profiles (liveList), which share schId and liveId values.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class GetSchResp(
    @SerializedName("ls")
    val ls: List<Ls>,
    @SerializedName("ss")
    val ss: List<Ss>,
    @SerializedName("liveList")
    val liveList: List<LiveList>
): SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "getSch"

    /**
     * isPrivate arrives as an Int, not a Boolean.
     */
    data class Ls(
        @SerializedName("schId")
        val schId: Int,
        @SerializedName("date")
        val date: String,
        @SerializedName("liveId")
        val liveId: Int,
        @SerializedName("isPrivate")
        val isPrivate: Int,
    )

    /**
     * 播出列表
     */
    data class Ss(
        @SerializedName("schId")
        val schId: Int,
        @SerializedName("date")
        var date: String,
        @SerializedName("pt")
        val pt: Int,
        @SerializedName("schT")
        val schT: WsData.SchT?,
        @SerializedName("liveId")
        val liveId: Int
    ) {
        /**
         * These two are declared in the body, not the constructor, so they start as null and are
         * left out of the generated equals, hashCode, toString and copy. Together with the var
         * date, they let an entry change after parsing.
         */
        var liveLang: Int? = null
        var preview: String? = null
    }

    /**
     * 直播列表
     */
    data class LiveList(
        @SerializedName("liveId")
        val liveId: Int,
        @SerializedName("preview")
        val preview: String,
        @SerializedName("liveName")
        val liveName: String,
        @SerializedName("like")
        val like: Int,
        @SerializedName("liveLang")
        val liveLang: Int,
        @SerializedName("height")
        val height: Int,
        @SerializedName("weight")
        val weight: Int,
        @SerializedName("meas")
        val meas: String, // 三圍不知是什麼格式
        @SerializedName("habit")
        val habit: String, // 不知是什麼格式
        @SerializedName("intro")
        val intro: String
    )

}
