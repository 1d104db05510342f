/*
 * Catalogues every game entry the app can open as an enum constant. Each constant ties a Platform,
 * a numeric site code from GameSiteCode, a page-type string, a sub-game type and string resource
 * IDs for its title, lobby title and maintenance title. ID and serviceID derive string keys from
 * those fields, and getEnum maps an incoming ID string back to a constant, falling back to None.
 * Constants are Parcelable by name only: writeToParcel writes name and CREATOR hands back the same
 * singleton through valueOf, so no field value travels in the parcel. The private PageType and
 * SubGameType objects hold string constants that the entries pass in.
 */
package net.ku.ku.value

import android.os.Parcel
import android.os.Parcelable
import net.ku.ku.R
import net.ku.ku.module.common.value.GameSiteCode

/**
 * lobbyTitle and maintainTitle default to gameTitle, and a sixth positional argument fills
 * lobbyTitle, so entries that need only a maintenance title pass it by name. hasFreePoint is true
 * only on CoolInLive, NBBSport, TS_Sport, BB_LiveGame and BB_Ball. Every property is var, and each
 * constant is one process-wide instance, so an assignment changes it for every caller and
 * parceling neither carries nor restores it.
 */
enum class Game(
    var platform: Platform,
    var gameSiteCode: Int,
    var pageType: String,
    var subGameType: String,
    var gameTitle: Int,
    var lobbyTitle: Int = gameTitle,
    var maintainTitle: Int = gameTitle,
    var hasFreePoint: Boolean = false
) : Parcelable {
    /**
     * Fallback that getEnum returns for an unknown ID; all three title resources are 0 here, and
     * its own ID is "None" from SubGameType.None.
     */
    None(Platform.Undefined, GameSiteCode.KU.code, PageType.None, SubGameType.None, 0, 0),
    /**
     * In this and the next few non-game entries the trailing 0 is lobbyTitle; maintainTitle still
     * defaults to gameTitle, so only the lobby title is 0.
     */
    Member(Platform.Member, GameSiteCode.KU.code, PageType.Index, SubGameType.Member, R.string.fast_trans_service_member, 0),
    TSBroadcast(Platform.TSBroadcast, GameSiteCode.TSBroadcast.code, PageType.Live, SubGameType.TSBroadcast, R.string.ku_main_live, 0),
    /**
     * Its ID is "SM", not "CoolInLive", so getEnum("CoolInLive") yields None and callers must look
     * it up with "SM".
     */
    CoolInLive(Platform.CoolInLive, GameSiteCode.CoolInLive.code, PageType.Live, SubGameType.SM, R.string.ku_main_live, 0, hasFreePoint = true),
    /**
     * The only entry whose pageType is PageType.Studio.
     */
    TSCinemas(Platform.TSCinemas, GameSiteCode.TSCinemas.code, PageType.Studio, "TSCinemas", R.string.ku_main_studio, 0),
    KUIM(Platform.KUIM, GameSiteCode.KU.code, PageType.None, SubGameType.KUIM, 0, 0),
    OSASUNA(Platform.OSASUNA, 0, PageType.None, "OSASUNA", R.string.ku_main_osasuna, 0),

    //體育競技
    NBBSport(Platform.NBB, GameSiteCode.NBBSport.code, PageType.Game, SubGameType.NBBSport, R.string.game_sport_ku_title_item, maintainTitle = R.string.game_sport_ku_maintain_title, hasFreePoint = true),
    TS_Sport(Platform.TS, GameSiteCode.TS_Sport.code, PageType.Game, SubGameType.TS_Sport, R.string.game_sport_jiuzhou_title_list, maintainTitle = R.string.game_sport_jiuzhou_maintain_title, hasFreePoint = true),
    CMDSport(Platform.CMD, GameSiteCode.CMDSport.code, PageType.Game, SubGameType.CMDSport, R.string.game_sport_cmd_title, maintainTitle = R.string.game_sport_cmd_maintain_title),
    /**
     * ID here is "OneBookSport", so getEnum("SABASport") returns None; the constant name only
     * works with valueOf, as CREATOR uses.
     */
    SABASport(Platform.SABA, GameSiteCode.SABASport.code, PageType.Game, "OneBookSport", R.string.game_sport_saba_title, maintainTitle = R.string.game_sport_saba_maintain_title),
    AGSport(Platform.AGIN, GameSiteCode.AGSport.code, PageType.Game, "AGSport", R.string.game_sport_ag_title, maintainTitle = R.string.game_sport_ag_maintain_title),
    NewBBINBall(Platform.NewBBIN, GameSiteCode.NewBBINBall.code, PageType.Game, "NewBBINBall", R.string.game_sport_bbin_title, maintainTitle = R.string.game_sport_bbin_maintain_title),
    AISport(Platform.AI, GameSiteCode.AI.code, PageType.Game, "AISport", R.string.game_sport_ai_title, maintainTitle = R.string.game_sport_ai_maintain_title),
    /**
     * Site code and ID both come from the OBSport names although the constant is PMSport:
     * getEnum("OBSport") returns this entry.
     */
    PMSport(Platform.PMSport, GameSiteCode.OBSport.code, PageType.Game, "OBSport", R.string.game_sport_pm_title, maintainTitle = R.string.game_sport_pm_maintain_title),

    //真人視訊
    BB_LiveGame(Platform.BB_LiveGame, GameSiteCode.BB_LiveGame.code, PageType.Game, "", R.string.game_alive_ku_title_item, maintainTitle = R.string.game_alive_ku_maintain_title, hasFreePoint = true),
    DGLiveGame(Platform.DG, GameSiteCode.DG.code, PageType.Game, "DGLiveGame", R.string.game_alive_dg_title, maintainTitle = R.string.game_alive_dg_maintain_title),
    GPI(Platform.GPI, GameSiteCode.GPI.code, PageType.Game, "GPI", R.string.game_alive_gpi_title, maintainTitle = R.string.game_alive_gpi_maintain_title),
    WM(Platform.WM, GameSiteCode.WM.code, PageType.Game, "WM", R.string.game_alive_wm_title, maintainTitle = R.string.game_alive_wm_maintain_title),
    /**
     * NewBBINBall, NewBBINLiveGame and NewBBINLottery share Platform.NewBBIN, so their serviceID
     * is the same while their IDs differ.
     */
    NewBBINLiveGame(Platform.NewBBIN, GameSiteCode.NewBBINLiveGame.code, PageType.Game, SubGameType.NewBBINLiveGame, R.string.game_alive_bbin_title, maintainTitle = R.string.game_alive_bbin_maintain_title),
    OOG(Platform.OOG, GameSiteCode.OOG.code, PageType.Game, "NewOG", R.string.game_alive_og_title, maintainTitle = R.string.game_alive_og_maintain_title),
    AGIN(Platform.AGIN, GameSiteCode.AGIN.code, PageType.Game, "AGIN", R.string.game_alive_ag_title, maintainTitle = R.string.game_alive_ag_maintain_title),
    /**
     * Passes only gameTitle, so lobbyTitle and maintainTitle both resolve to the same resource.
     */
    SunBetLiveGame(Platform.SunBet, GameSiteCode.SunBetLiveGame.code, PageType.Game, SubGameType.SunBetLiveGame, R.string.game_alive_sunbet_title),
    AllBetLiveGame(Platform.AllBet, GameSiteCode.AllBetLiveGame.code, PageType.Game, SubGameType.AllBetLiveGame, R.string.game_alive_allbet_title, maintainTitle = R.string.game_alive_allbet_maintain_title),
    SA(Platform.SA, GameSiteCode.SA.code, PageType.Game, "SA", R.string.game_alive_sa_title, maintainTitle = R.string.game_alive_sa_maintain_title),
    AESLive(Platform.AES, GameSiteCode.AESLive.code, PageType.Game, "AESLive", R.string.game_alive_aes_title, maintainTitle = R.string.game_alive_aes_maintain_title),
    /**
     * gameTitle and lobbyTitle both use the MG maintenance-title resource, and maintainTitle
     * defaults to it too; because getEnum filters MG out, this constant is reached only by direct
     * reference or by valueOf("MG").
     */
    MG(Platform.MG, GameSiteCode.MG.code, PageType.Lobby,"MGEgame", R.string.game_elect_mg_maintain_title, R.string.game_elect_mg_maintain_title, hasFreePoint = false),
    EVOLive(Platform.EVOLive, GameSiteCode.EVOLive.code, PageType.Game, SubGameType.EVOLive, R.string.game_alive_evo_title, maintainTitle = R.string.game_alive_evo_maintain_title),
    PMLive(Platform.PMLive, GameSiteCode.OBLive.code, PageType.Game, "OBLive", R.string.game_alive_pm_title, maintainTitle = R.string.game_alive_pm_maintain_title),
    XG(Platform.XG, GameSiteCode.XG.code, PageType.Game, "XGLive", R.string.game_alive_xg_title, maintainTitle = R.string.game_alive_xg_maintain_title),
    DDD(Platform.DDD, GameSiteCode.DDD.code, PageType.Game, "DDD", R.string.game_elect_3d_title_item, maintainTitle = R.string.game_elect_3d_maintain_title),

    //電子遊戲
    FTG(Platform.FTG, GameSiteCode.FTG.code, PageType.Lobby, "FTGEgame", R.string.game_elect_ftg_title, R.string.game_elect_ftg_lobby_title, R.string.game_elect_ftg_maintain_title),
    /**
     * PLS and BNG are the only entries with PageType.WebLobby; like the other lobby entries they
     * pass gameTitle, lobbyTitle and maintainTitle in that positional order.
     */
    PLS(Platform.PLS, GameSiteCode.PLS.code, PageType.WebLobby, SubGameType.PLS, R.string.game_elect_pls_title, R.string.game_elect_pls_lobby_title, R.string.game_elect_pls_maintain_title),
    BNG(Platform.BNG, GameSiteCode.BNG.code, PageType.WebLobby, SubGameType.BNG, R.string.game_elect_bng_title, R.string.game_elect_bng_lobby_title, R.string.game_elect_bng_maintain_title),
    AmebaEgame(Platform.Ameba, GameSiteCode.AmebaEgame.code, PageType.Lobby, "AmebaEgame", R.string.game_elect_ae_title, R.string.game_elect_ae_lobby_title, R.string.game_elect_ae_maintain_title),
    CQNineEgame(Platform.CQNine, GameSiteCode.CQNineEgame.code, PageType.Lobby, SubGameType.CQNineEgame, R.string.game_elect_cq9_title, R.string.game_elect_cq9_lobby_title, R.string.game_elect_cq9_maintain_title),
    /**
     * The second resource here is lobbyTitle; with no third argument, maintainTitle falls back to
     * gameTitle.
     */
    SunBetElectGame(Platform.SunBet, GameSiteCode.SunBetElectGame.code, PageType.Lobby, SubGameType.SunBetElectGame, R.string.game_elect_sunbet_title, R.string.game_common_sunbet_title),
    DT(Platform.DT, GameSiteCode.DT.code, PageType.Lobby, "DT", R.string.game_elect_dt_title, R.string.game_elect_dt_lobby_title, R.string.game_elect_dt_maintain_title),
    AGI(Platform.AGI, GameSiteCode.AGI.code, PageType.Lobby, "AGI", R.string.game_elect_agi_title, R.string.game_elect_agi_lobby_title, R.string.game_elect_agi_maintain_title),
    PS(Platform.PS, GameSiteCode.PS.code, PageType.Lobby, "PS", R.string.game_elect_ps_title, R.string.game_elect_ps_lobby_title, R.string.game_elect_ps_maintain_title),
    DS(Platform.DS, GameSiteCode.DS.code, PageType.Lobby, "DS", R.string.game_elect_ds_title, R.string.game_elect_ds_lobby_title, R.string.game_elect_ds_maintain_title),
    KA(Platform.KA, GameSiteCode.KA.code, PageType.Lobby, "KAEgame", R.string.game_elect_ka_title, R.string.game_elect_ka_lobby_title, R.string.game_elect_ka_maintain_title),
    PG(Platform.PG, GameSiteCode.PG.code, PageType.Lobby, "PGEgame", R.string.game_elect_pg_title, R.string.game_elect_pg_lobby_title, R.string.game_elect_pg_maintain_title),
    /**
     * MGEgame shares the "MGEgame" subGameType with MG; getEnum skips MG, so getEnum("MGEgame")
     * resolves to MGEgame.
     */
    MGEgame(Platform.MG, GameSiteCode.MGEgame.code, PageType.Lobby, "MGEgame", R.string.game_elect_mg_title, R.string.game_elect_mg_lobby_title, R.string.game_elect_mg_maintain_title),
    JOKER(Platform.JOKER, GameSiteCode.JOKER.code, PageType.Lobby, "JokerEgame", R.string.game_elect_joker_title, R.string.game_elect_joker_lobby_title, R.string.game_elect_joker_maintain_title),
    /**
     * ID is SubGameType.RK5, whose value is "RKFiveEgame", so getEnum("RK5") returns None and
     * getEnum("RKFiveEgame") returns this entry.
     */
    RK5(Platform.RK5, GameSiteCode.RK5.code, PageType.Lobby, SubGameType.RK5, R.string.game_elect_rk5_title, R.string.game_elect_rk5_lobby_title, R.string.game_elect_rk5_maintain_title),

    //捕魚機
    DDDSharkLegend(Platform.DDD, GameSiteCode.DDDSharkLegend.code, PageType.Game, SubGameType.DDDSharkLegend, R.string.game_elect_fish_3d_title, maintainTitle = R.string.game_elect_fish_3d_maintain_title),
    CQNineFishing(Platform.CQNine, GameSiteCode.CQNineFishing.code, PageType.Game, SubGameType.CQNineFishing, R.string.game_elect_fish_cq9_title, maintainTitle = R.string.game_elect_fish_cq9_maintain_title),
    AllBetFighter(Platform.AllBet, GameSiteCode.AllBetFighter.code, PageType.Game, SubGameType.AllBetFighter, R.string.game_elect_fighter_ab_title, maintainTitle = R.string.game_elect_fighter_ab_maintain_title),
    KYFishing(Platform.KY, GameSiteCode.KYFishing.code, PageType.Game, SubGameType.KYFishing, R.string.game_elect_fish_ky_title, maintainTitle = R.string.game_elect_fish_ky_maintain_title),
    LCFishing(Platform.LC, GameSiteCode.LCFishing.code, PageType.Game, SubGameType.LCFishing, R.string.game_elect_fish_lc_title, maintainTitle = R.string.game_elect_fish_lc_maintain_title),
    AGIFishing(Platform.AGI, GameSiteCode.AGIFishing.code, PageType.Game, SubGameType.AGIFishing, R.string.game_elect_fish_agi_title, maintainTitle = R.string.game_elect_fish_agi_maintain_title),
    AGFishing(Platform.AGIN, GameSiteCode.AGFishing.code, PageType.Game, "AGFishing", R.string.game_elect_fish_ag_title, maintainTitle = R.string.game_elect_fish_ag_maintain_title),
    DSFishing(Platform.DS, GameSiteCode.DSFishing.code, PageType.Game, SubGameType.DSFishing, R.string.game_elect_fish_ds_title, maintainTitle = R.string.game_elect_fish_ds_maintain_title),
    KAFishing(Platform.KA, GameSiteCode.KAFishing.code, PageType.Game, SubGameType.KAFishing, R.string.game_elect_fish_ka_title, maintainTitle = R.string.game_elect_fish_ka_maintain_title),
    /**
     * The only fishing entry using PageType.Lobby, hence the extra lobby title; the others use
     * PageType.Game with a named maintainTitle.
     */
    KSFishing(Platform.KS, GameSiteCode.KSFishing.code, PageType.Lobby, SubGameType.KSFishing, R.string.game_elect_fish_ks_title, R.string.game_elect_fish_ks_lobby_title, R.string.game_elect_fish_ks_maintain_title),

    //彩球
    BB_Ball(Platform.BB_Ball, GameSiteCode.BB_Ball.code, PageType.Game, "", R.string.game_lottery_ball_title_item, maintainTitle = R.string.game_lottery_ball_maintain_title, hasFreePoint = true),
    /**
     * Takes its site code from GameSiteCode.BBIN_Ball rather than a lottery-named code.
     */
    NewBBINLottery(Platform.NewBBIN, GameSiteCode.BBIN_Ball.code, PageType.Game, SubGameType.NewBBINLottery, R.string.game_lottery_BBIN_title, maintainTitle = R.string.game_lottery_BBIN_maintain_title),
    VRLottery(Platform.VR, GameSiteCode.VRLottery.code, PageType.Game, SubGameType.VRLottery, R.string.game_lottery_VR_title, maintainTitle = R.string.game_lottery_VR_maintain_title),

    //棋牌
    DDDChessGame(Platform.DDD, GameSiteCode.DDDChessGame.code, PageType.Game, SubGameType.DDDChessGame, R.string.game_chess_3d_title, maintainTitle = R.string.game_chess_3d_maintain_title),
    /**
     * Shares Platform.KY with KYFishing, so both have one serviceID but IDs "KY" and "KYFishing".
     */
    KY(Platform.KY, GameSiteCode.KY.code, PageType.Lobby, "KY", R.string.game_chess_ky_title, R.string.game_chess_ky_lobby_title, R.string.game_chess_ky_maintain_title),
    // LC : 樂成 捕魚機與棋牌同時用，棋牌用 KY : 開元
    LC(Platform.LC, GameSiteCode.LC.code, PageType.Lobby, "LC", R.string.game_chess_lc_title_list, R.string.game_chess_lc_lobby_title, R.string.game_chess_lc_maintain_title),
    /**
     * Only gameTitle is given, so the lobby and maintenance titles are the same resource.
     */
    AP(Platform.AP, GameSiteCode.AP.code, PageType.Lobby, "AP", R.string.game_chess_ap_title),

    //電競
    IMEsport(Platform.IMone, GameSiteCode.IMESport.code, PageType.Game, "IMESport", R.string.game_esport_im_title, maintainTitle = R.string.game_esport_im_maintain_title),
    /**
     * Shares Platform.SABA with SABASport: same serviceID, but IDs "OneBookSport" and
     * "OneBookESport" keep getEnum apart.
     */
    SABAESport(Platform.SABA, GameSiteCode.SABAESport.code, PageType.Game, "OneBookESport", R.string.game_esport_saba_title, maintainTitle = R.string.game_esport_saba_maintain_title),
    PMESport(Platform.PMESport, GameSiteCode.OBESport.code, PageType.Game, "OBESport", R.string.game_esport_pm_title, maintainTitle = R.string.game_esport_pm_maintain_title);

    /** 遊戲服務商 */
    val serviceID: String
        /** 取得遊戲服務商 */
        get() = platform.gameType
    /** 遊戲ID */
    val ID: String
        /** 取得遊戲ID */
        get() = if (subGameType != "") subGameType else platform.gameType

    /**
     * ID returns subGameType unless it is empty, then platform.gameType; so BB_LiveGame and
     * BB_Ball, whose subGameType is "", are keyed by their platform's gameType, and MG and MGEgame
     * both produce "MGEgame".
     */
    companion object {
        @JvmStatic
        fun getEnum(gameID: String): Game {
            // Lookup goes by ID, not by name, so it matches subGameType or, when that is empty,
            // platform.gameType; an unknown ID returns None instead of throwing, and if two
            // entries share an ID the first in declaration order wins; MG is never returned.
            return values().find { it.ID == gameID && it != MG } ?: None
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Game> = object : Parcelable.Creator<Game> {
            override fun createFromParcel(source: Parcel): Game {
                // Reads the single string writeToParcel wrote, which is the constant name, not ID
                // or serviceID.
                val game = source.readString()
                // A null string makes !! throw NullPointerException, and a name that matches no
                // constant makes valueOf throw IllegalArgumentException; for example "TS_Sport"
                // restores TS_Sport, but its ID would fail here if written instead.
                return valueOf(game!!)
            }

            override fun newArray(size: Int): Array<Game?> {
                // Returns an array of the requested size filled with nulls, for the framework to
                // populate.
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Private to Game, so only the constant list uses these page-type strings; each entry's
     * pageType is one of them.
     */
    private object PageType {
        const val None = "NONE"
        const val Index = "KU_INDEX_INDEX"
        const val Live = "KU_INDEX_LIVE"
        const val Studio = "KU_INDEX_STUDIO"
        const val Game = "KU_FORWARD_GAME"
        const val Lobby = "KU_LOBBY_GAME"
        const val WebLobby = "KU_WEB_LOBBY_GAME"
    }

    /**
     * ID and getEnum compare these values, not the constant names, so a value that differs from
     * its name changes the lookup key; many entries pass literal strings instead of using this
     * object.
     */
    private object SubGameType {
        const val None = "None"
        const val Member = "Member"
        const val TSBroadcast = "TSBroadcast"
        const val KUIM = "KUIM"
        const val SM = "SM"

        //體育競技
        const val NBBSport = "NBBSport"
        const val TS_Sport = "TS_Sport"
        const val CMDSport = "CMDSport"

        //真人視訊
        const val NewBBINLiveGame = "NewBBINLiveGame"
        const val SunBetLiveGame = "SunBetLiveGame"
        const val AllBetLiveGame = "AllBetLiveGame"
        const val EVOLive = "EVOLive"

        //電子遊戲
        const val CQNineEgame = "CQNineEgame"
        /**
         * The value differs from the constant name, so the RK5 entry is keyed by "RKFiveEgame".
         */
        const val RK5 = "RKFiveEgame"
        const val PLS = "PLS"
        const val SunBetElectGame = "SunBetElectGame"
        const val BNG = "BNG"

        //捕魚機
        const val DDDSharkLegend = "DDDSharkLegend"
        const val CQNineFishing = "CQNineFishing"
        const val AllBetFighter = "AllBetFighter"
        const val KYFishing = "KYFishing"
        const val LCFishing = "LCFishing"
        const val AGIFishing = "AGIFishing"
        const val DSFishing = "DSFishing"
        const val KAFishing = "KAFishing"
        const val KSFishing = "KSFishing"

        //彩球
        const val NewBBINLottery = "NewBBINLottery"
        const val VRLottery = "VRLottery"

        //棋牌
        const val DDDChessGame = "DDDChessGame"
    }

    /**
     * 0 declares that the parcel holds no file descriptors, which holds because only a string is
     * written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must stay paired with createFromParcel: only the name is written, so renaming a constant
        // breaks restoring any parcel written under the old name.
        dest.writeString(name)
    }
}
