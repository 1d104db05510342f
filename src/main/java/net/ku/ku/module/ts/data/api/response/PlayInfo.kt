/*
 * Id fields default to null and name and title to empty strings, but an explicit JSON null can
 * still overwrite those defaults.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class PlayInfo {
    /**投注玩法-Id*/
    @SerializedName("s_playid")
    var s_playid: String? = null
    @SerializedName("s_id")
    var s_id: String? = null

    /**投注玩法-Name*/
    @SerializedName("s_playName")
    var s_playName = ""

    /**投注玩法-Title*/
    @SerializedName("s_teammarking")
    var s_teammarking = ""
}
