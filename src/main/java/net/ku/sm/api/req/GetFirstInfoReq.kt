/*
 * Builds the first-info request: an entrance type, a member-site account string, and match details
 * that setRoomData copies in only when the room id is not a usable number.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.SmApp
import net.ku.sm.data.SmCache

data class GetFirstInfoReq(
    @SerializedName("EntranceType") val entranceType: Int,
    @SerializedName("Account") val account: String? = SmCache.accountInfo?.run { "$member-$site" },
) {
    // These body fields start empty or false and are outside the constructor, so equals and copy
    // ignore them.
    @SerializedName("TeamA") private var teamA = ""
    @SerializedName("TeamB") private var teamB = ""
    @SerializedName("GameTime") private var gameTime = ""
    @SerializedName("IsActivity") private var isActivity = false

    fun setRoomData(roomData: SmApp.RoomData) {
        // A usable numeric room id is taken as the sport id; otherwise the match details are sent
        val sportId = runCatching { if (roomData.roomId.isNotEmpty() && roomData.roomId != "0") roomData.roomId.toInt() else null }.getOrNull()
        if (sportId == null) {
            teamA = roomData.teamA
            teamB = roomData.teamB
            gameTime = roomData.gameTime
            isActivity = roomData.isActivity
        } else {
            SmApp.logger.info("use sportId: $sportId")
        }
    }
}
