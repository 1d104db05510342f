/*
 * Holds one game entry of a response as mutable, nullable fields, each read from the JSON key
 * named in its SerializedName annotation, so keys missing from the payload stay null. The handicap
 * appears in several forms (old, signed for display, unsigned, let-team value), and the server or
 * setDefaultData fill each one separately. setDefaultData overwrites only five fields and leaves
 * every other field as it was.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class ParlayGameData {
    @SerializedName("s_Scene")
    var s_Scene: String? = null
    @SerializedName("s_HandicapOLD")
    var s_HandicapOLD: String? = null
    @SerializedName("s_Teama")
    var s_Teama: String? = null
    @SerializedName("s_Teamb")
    var s_Teamb: String? = null
    @SerializedName("dbl_HDPSymbol")
    var dbl_HDPSymbol: Double? = null
    @SerializedName("dbl_OUSymbol")
    var dbl_OUSymbol: Double? = null
    /**是否主场作战 1为主场，0为客场*/
    @SerializedName("int_IsHomeCourt")
    var int_IsHomeCourt: Int? = null
    /**此注单归属于某天 yyyy-MM-dd*/
    @SerializedName("s_AccountingDate")
    var s_AccountingDate: String? = null
    /**下注投注类型*/
    @SerializedName("s_BetType")
    var s_BetType: String? = null
    /**注单标记*/
    @SerializedName("s_BoardMarker")
    var s_BoardMarker: String? = null
    @SerializedName("int_StrongWeakTeam")
    var int_StrongWeakTeam: Int? = null
    @SerializedName("s_BallTypeZHGG")
    var s_BallTypeZHGG: String? = null
    @SerializedName("s_Handicap")
    var s_Handicap: String? = null
    @SerializedName("s_GameID")
    var s_GameID: String? = null
    @SerializedName("s_HandicapByShow")
    var s_HandicapByShow: String? = null
    /**
     * BigDecimal keeps the odds exact when parsed from JSON text, unlike the Double fields around
     * it.
     */
    @SerializedName("dec_BetPl")
    var dec_BetPl: BigDecimal? = null
    @SerializedName("s_BetPlOLD")
    var s_BetPlOLD: String? = null
    @SerializedName("s_BetSidePosition")
    var s_BetSidePosition: String? = null
    @SerializedName("dbl_HDPPercentage")
    var dbl_HDPPercentage: Double? = null
    @SerializedName("dbl_OUPercentage")
    var dbl_OUPercentage: Double? = null
    @SerializedName("dbl_HDPOddsBenchmark")
    var dbl_HDPOddsBenchmark: Double? = null
    @SerializedName("dbl_OUOddsBenchmark")
    var dbl_OUOddsBenchmark: Double? = null
    @SerializedName("dbl_HDPHandicapLetTeam")
    var dbl_HDPHandicapLetTeam: Double? = null

    @SerializedName("s_BetSide")
    var s_BetSide: String? = null

    /**
     * Callers supply both handicap forms, for example pk "+0.5" and pkNoSign "0.5"; nothing here
     * derives or checks one against the other, so they can disagree.
     */
    fun setDefaultData(
        id: String,
        pl: BigDecimal,
        pk: String,
        pkNoSign: String,
        rf3: Double
    ) {
        with(this) {
            s_GameID = id
            dec_BetPl = pl

            // 带正负号之盘口
            s_HandicapByShow = pk

            // 去掉正负号之盘口
            s_Handicap = pkNoSign
            // rf3 is stored as given, with no sign handling.
            dbl_HDPHandicapLetTeam = rf3
        }
    }
}
