/*
 * Gson body for a forward game URL request; constructor arguments fill private serialized fields,
 * and only tag stays writable afterwards.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import net.ku.ku.value.Game

class GetForwardGameUrlReq(gameType: String, subGameType: String, domain: String) {
    @SerializedName("GameType")
    private var GameType = gameType

    @SerializedName("SubGameType")
    private var SubGameType = subGameType

    @SerializedName("Domain")
    private var Domain = domain

    /**
     * Keep this below SubGameType: initializers run in declaration order, so placed earlier it
     * would read null and always be false.
     */
    @SerializedName("isNativeAppRule")
    private var isNativeAppRule = checkSubGameTypeIsNative()

    @SerializedName("tag")
    var tag: Int? = null

    fun checkSubGameTypeIsNative(): Boolean {
        return SubGameType == Game.DDD.subGameType
    }

}
