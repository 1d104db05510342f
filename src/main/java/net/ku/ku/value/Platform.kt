/*
 * Enumerates the game platforms, tying each constant to a display-title string resource and a
 * gameType code. fastTransferTitle defaults to platformTitle, and only CoolInLive passes a
 * separate value. getEnum turns a gameType code back into a constant and falls back to Undefined
 * for any code it does not know.
 */
package net.ku.ku.value

import net.ku.ku.R

/**
 * 平台列表
 */
enum class Platform (val platformTitle: Int, val gameType: String, val fastTransferTitle: Int = platformTitle) {
    /**
     * Fallback returned by getEnum; its title is 0 and its code is "None", so getEnum("None") also
     * yields this entry.
     */
    Undefined(0, "None"),
    /** 儲值 */
    Member(R.string.fast_trans_service_member, "Member"),
    /** KuKu直播 */
    TSBroadcast(R.string.ku_main_live, "TSBroadcast"),
    /**
     * The only entry with its own fast-transfer title; its gameType is "SM", so lookups must pass
     * "SM", not "CoolInLive".
     */
    CoolInLive(R.string.ku_main_cool_in_live, "SM", R.string.fast_trans_service_cool_in),
    TSCinemas(R.string.ku_main_studio, "TSCinemas"),
    /**
     * Like Undefined, this entry carries 0 as its title.
     */
    KUIM(0, "KUIM"),
    /** 狂牛在线 */
    OSASUNA(R.string.ku_main_osasuna, "OSASUNA"),
    /** 體育 */
    NBB(R.string.fast_trans_service_ku_sport, "NBB"),
    /** 新真人 */
    TS(R.string.fast_trans_service_jz, "TS"),
    /** 彩咪電子 */
    CMD(R.string.fast_trans_service_cmd, "CMD"),
    /** 沙巴體育 */
    SABA(R.string.fast_trans_service_saba, "OneBook"),
    /** 亞真 */
    AGIN(R.string.fast_trans_service_agin, "AGIN"),
    /** 捕魚機 */
    NewBBIN(R.string.game_common_bbin_title,"NewBBIN"),
    /** 視訊捕魚機 */
    BB_LiveGame(R.string.fast_trans_service_ku_alive, "BB_LiveGame"),
    /** 天成視訊 */
    DG(R.string.fast_trans_service_dg, "DG"),
    GPI(R.string.fast_trans_service_gpi, "GPI"),
    /** 星光 */
    XG(R.string.fast_trans_service_xg, "XG"),
    /** 电竞 */
    WM(R.string.fast_trans_service_wm, "WM"),
    /** OG東方 */
    OOG(R.string.fast_trans_service_oog, "NewOG"),
    /** 太陽城 */
    SunBet(R.string.game_common_sunbet_title, "SunBet"),
    /** 歐博國際 */
    AllBet(R.string.game_common_allbet_title, "AllBet"),
    /** 3D電子 */
    DDD(R.string.game_common_3d_title, "DDD"),
    /** 富遊棋牌 */
    FTG(R.string.fast_trans_service_ftg, "FTG"),
    /** PLS彩票 */
    PLS(R.string.fast_trans_service_pls, "PLS"),
    /** 搏亚体育 */
    BNG(R.string.fast_trans_service_bng, "BNG"),
    /** 阿米巴電子 */
    Ameba(R.string.fast_trans_service_ameba, "Ameba"),
    CQNine(R.string.fast_trans_service_cqnine, "CQNine"),
    DT(R.string.fast_trans_service_dt, "DT"),
    AGI(R.string.fast_trans_service_agi, "AGI"),
    KY(R.string.game_chess_ky_title, "KY"),
    LC(R.string.fast_trans_service_lc, "LC"),
    BB_Ball(R.string.fast_trans_service_ku_ball, "BB_Ball"),
    VR(R.string.game_lottery_VR_title, "VR"),
    BBIN(R.string.fast_trans_service_bbin, "BBIN"),
    AP(R.string.game_chess_ap_title, "AP"),
    PS(R.string.fast_trans_service_ps, "PS"),
    SA(R.string.fast_trans_service_sa, "SA"),
    DS(R.string.fast_trans_service_ds, "DS"),
    AES(R.string.fast_trans_service_aes, "AES"),
    KA(R.string.fast_trans_service_ka, "KA"),
    KS(R.string.fast_trans_service_ks, "KS"),
    MG(R.string.fast_trans_service_mg, "MG"),
    PG(R.string.fast_trans_service_pg, "PG"),
    /**
     * Codes are matched case-sensitively, so getEnum("JOKER") returns Undefined and only "Joker"
     * resolves to this entry.
     */
    JOKER(R.string.fast_trans_service_joker, "Joker"),
    EVOLive(R.string.fast_trans_service_evo, "EVO"),
    AI(R.string.fast_trans_service_ai, "AI"),
    /**
     * These gameType codes start with OB rather than PM, so getEnum("PMSport") yields Undefined.
     */
    PMSport(R.string.fast_trans_service_pm_sport, "OBSport"),
    PMLive(R.string.fast_trans_service_pm_live, "OBLive"),
    PMESport(R.string.fast_trans_service_pm_esport, "OBESport"),
    RK5(R.string.fast_trans_service_rk5, "RKFive"),
    IMone(R.string.game_esport_im_title, "IMone")


    ; companion object {
        @JvmStatic
        fun getEnum(gameType: String): Platform {
            // Scans all constants in declaration order and returns the first whose gameType equals
            // the argument exactly; for example, "OneBook" gives SABA.
            for (platform in values()) {
                if (platform.gameType == gameType) return platform
            }

            // Reached when no code matches, so callers never receive null.
            return Platform.Undefined
        }
    }
}
