/*
 * Gson fills this from the server's report on a placed bet. The report covers status and error
 * text, bet ID and time, teams and market, odds, stake and limit amounts, and parlay game data.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every property is a nullable var that defaults to null. Any key that is missing from the JSON,
 * or sent as null, leaves its property null, so readers must check before use.
 */
class BetInfo {
    //單注盤執行狀態
    @SerializedName(value = "s_Error")
    var s_Error: Int? = null

    //錯誤訊息
    @SerializedName(value = "s_ErrorName")
    var s_ErrorName: String? = null

    //下注編號
    @SerializedName(value = "s_GuidCode")
    var s_GuidCode: String? = null

    //下注時間
    @SerializedName(value = "s_BetTime")
    var s_BetTime: String? = null

    //盤口
    @SerializedName(value = "s_PlayName")
    var s_PlayName: String? = null

    //主隊
    @SerializedName(value = "s_TeamAName")
    var s_TeamAName: String? = null

    //客隊
    @SerializedName(value = "s_TeamBName")
    var s_TeamBName: String? = null

    //盤 路
    @SerializedName(value = "s_SceneName")
    var s_SceneName: String? = null

    //論值表示
    @SerializedName(value = "s_StrongWeakTeam")
    var s_StrongWeakTeam: String? = null

    //單注盤
    @SerializedName(value = "s_SingleNoteNumber")
    var s_SingleNoteNumber: BigDecimal? = null

    //走地表示
    @SerializedName(value = "is_IsInPlay")
    var is_IsInPlay: Boolean? = null

    /**
     * The values from here through s_HandicapByShow are kept as the text the server sent. Any
     * numeric use of them needs its own parsing.
     */
    @SerializedName(value = "s_BallType")
    var s_BallType: String? = null

    @SerializedName(value = "s_AllianceName")
    var s_AllianceName: String? = null

    @SerializedName(value = "s_Point")
    var s_Point: String? = null

    @SerializedName(value = "s_RaceTypeName")
    var s_RaceTypeName: String? = null

    /**
     * s_Handicap and s_HandicapByShow come from separate keys. The shown form is read as sent, not
     * derived from s_Handicap.
     */
    @SerializedName(value = "s_Handicap")
    var s_Handicap: String? = null

    @SerializedName(value = "s_HandicapByShow")
    var s_HandicapByShow: String? = null

    //下注隊伍
    @SerializedName(value = "s_BetTeamName")
    var s_BetTeamName: String? = null

    //原始盤賠率
    @SerializedName(value = "dec_BetPl")
    var dec_BetPl: BigDecimal? = null

    //會員盤賠率
    @SerializedName(value = "dec_BetSucPl")
    var dec_BetSucPl: BigDecimal? = null

    //賠率倍率:Payout
    @SerializedName(value = "dec_Payout")
    var dec_Payout: BigDecimal? = null

    //賠率倍率用於畫面:GameCredit
    @SerializedName(value = "dec_GameCredit")
    var dec_GameCredit: BigDecimal? = null

    //洗碼特殊賠率設定
    @SerializedName(value = "dec_Dcsax")
    var dec_Dcsax: BigDecimal? = null

    //交易金額
    @SerializedName(value = "dec_BetMoney")
    var dec_BetMoney: BigDecimal? = null

    //會員收成
    @SerializedName(value = "dbl_BetSucWinValue")
    var dbl_BetSucWinValue: BigDecimal? = null

    //會員本金
    @SerializedName(value = "dbl_BetSucBetValue")
    var dbl_BetSucBetValue: BigDecimal? = null

    /**
     * Money, odds and limit values use BigDecimal. Gson fills a BigDecimal from the exact decimal
     * digits of the JSON number, so there is none of the rounding a Double would bring. This also
     * holds for the dbl_ keys above, despite their prefix.
     */
    @SerializedName(value = "dec_NoteCapValue")
    var dec_NoteCapValue: BigDecimal? = null

    @SerializedName(value = "dec_LowerSingleSceneValue")
    var dec_LowerSingleSceneValue: BigDecimal? = null

    @SerializedName(value = "dec_SceneValue")
    var dec_SceneValue: BigDecimal? = null

    @SerializedName(value = "dec_YssyLimitValue")
    var dec_YssyLimitValue: BigDecimal? = null

    //可贏金額上限
    @SerializedName(value = "decMaxResult")
    var decMaxResult: BigDecimal? = null

    /**
     * decNoteCapValue and dec_NoteCapValue differ only by an underscore. Each maps to its own JSON
     * key and is filled only from that key.
     */
    @SerializedName(value = "decNoteCapValue")
    var decNoteCapValue: BigDecimal? = null

    @SerializedName(value = "dec_LowerNoteCapValue")
    var dec_LowerNoteCapValue: BigDecimal? = null

    /**
     * 是否為 SDE(精選串烈) 交易
     *不為SDE:false
     */
    @SerializedName(value = "bol_IsZHGG")
    var bol_IsZHGG: Boolean? = null

    /**
     *只有精選串烈會有值
     */
    @SerializedName(value = "s_FS_Count")
    var s_FS_Count: String? = null

    /**
     *只有精選串烈會有值
     */
    @SerializedName(value = "s_FS_NoteCapValue")
    var s_FS_NoteCapValue: String? = null

    /**
     * 是否為 WorldCup(冠軍賽)
     */
    @SerializedName(value = "bIsWorldCup")
    var bIsWorldCup: Boolean? = null

    /**
     * 是否要將盤面鎖起來
     */
    @SerializedName(value = "is_ShowWait")
    var is_ShowWait: Boolean? = null

    /**
     * The three parlay lists hold strings as sent. Gson leaves a list null, not empty, when its
     * key is missing.
     */
    @SerializedName(value = "lst_ParlayGame")
    var lst_ParlayGame: List<String>? = null

    @SerializedName(value = "lst_ParlayGameClose")
    var lst_ParlayGameClose: List<String>? = null

    @SerializedName(value = "lst_ParlayGameNEW")
    var lst_ParlayGameNEW: List<String>? = null

    /**
     * Gson builds each element as a ParlayGameData, using that class's own field mappings.
     */
    @SerializedName(value = "lst_GameData")
    var lst_GameData: List<ParlayGameData>? = null

    /**
     * As with s_Error, a JSON value with a fraction, or one outside the Int range, makes Gson's
     * parse fail rather than round.
     */
    @SerializedName(value = "int_Tollgate")
    var int_Tollgate: Int? = null
}
