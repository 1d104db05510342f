/*
 * Holds one bet request as strings. Gson turns it into JSON under the key given in each
 * @SerializedName, so the key names, not the property names, decide what the server receives.
 */
package net.ku.ku.module.ts.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * All twelve parameters are Strings, so the compiler cannot catch a swapped pair such as betPL and
 * bestPL. Positional calls must follow this order, which differs from the order of the properties
 * below.
 */
class BetSingleReq(
    sLanguage: String,
    playType: String,
    betPL: String,
    ballType: String,
    gameId: String,
    betTeam: String,
    betRfr3: String,
    betHandicap: String,
    ballOt: String,
    bestPL: String,
    betAmount: String,
    betGuid: String
) {
    /**
     * The properties are nullable vars even though the constructor needs non-null values, so a
     * caller can clear one later. Gson leaves null fields out of the JSON unless serializeNulls is
     * set.
     */
    @SerializedName(value = "sLanguage")
    var sLanguage: String? = sLanguage

    //玩法ID
    @SerializedName(value = "PlayType")
    var PlayType: String? = playType

    //要买的赔率玩法,ex: H/C 中的 H,ODD中的 ODD
    @SerializedName(value = "BetPL")
    var BetPL: String? = betPL

    //下注场次
    @SerializedName(value = "BallOt")
    var BallOt: String? = ballOt

    @SerializedName(value = "BallType")
    var BallType: String? = ballType

    //赛事ID
    @SerializedName(value = "GameID")
    var GameID: String? = gameId

    //下注盘口(H or C)
    @SerializedName(value = "BetTeam")
    var BetTeam: String? = betTeam

    @SerializedName(value = "BetRfr3")
    var BetRfr3: String? = betRfr3

    @SerializedName(value = "BetHandicap")
    var BetHandicap: String? = betHandicap

    //投注时的赔率
    @SerializedName(value = "BestPL")
    var BestPL: String? = bestPL

    //投注金额
    @SerializedName(value = "BetAmount")
    var BetAmount: String? = betAmount

    //网页投注时的GUID
    @SerializedName(value = "BetGUID")
    var BetGUID: String? =  betGuid
}
