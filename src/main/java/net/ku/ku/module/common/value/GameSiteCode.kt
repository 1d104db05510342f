package net.ku.ku.module.common.value

/**
 * Declaration order does not follow code (WM 1221 comes before NewBBINLiveGame 1205), so ordinal
 * and compareTo never match the numeric code. Match entries by code. Every code is currently
 * distinct, but nothing enforces it, and a duplicate would make a code-based lookup ambiguous.
 */
enum class GameSiteCode(val code: Int) {
    /**
     * 0 is the only value outside the four-digit range used by every other entry.
     */
    KU(0),
    TS_Sport(1101),
    CMDSport(1102),
    AGSport(1103),
    NewBBINBall(1105),
    NBBSport(1120),
    SABASport(1123),
    PIN(1124),
    AI(1142),
    OBSport(1145),
    BB_LiveGame(1204),
    WM(1221),
    NewBBINLiveGame(1205),
    OOG(1206),
    AGIN(1203),
    SunBetLiveGame(1207),
    AllBetLiveGame(1208),
    GPI(1222),
    HG(1225),
    MG(1226),
    DG(1229),
    SA(1231),              //沙龍真人
    AESLive(1237),         //美天AES
    EVOLive(1240),         //EVO真人
    OBLive(1245),          //歐博真人
    HSG(1247),
    XG(1248),
    DDD(1311),            // DDD 電子遊戲
    PLS(1319),             // PLS 電子遊戲
    DT(1314),              // 鼎盛
    AGI(1313),
    AmebaEgame(1309),
    BNG(1310),
    SunBetElectGame(1307), // 申博電子
    CQNineEgame(1312),     // CQ電子
    PT(1327),              // PT電子
    MGEgame(1326),         // MG 電子
    HB(1328),
    PS(1330),
    KA(1332),              // KA 電子
    DS(1333),              // DS 電子(遊戲: 捕魚)
    PG(1339),              // PG 電子(遊戲: 捕魚)
    JOKER(1341),           // JOKER
    FTG(1343),             // FTG電子
    AT(1344),              // AT電子
    RK5(1349),             // RK5電子
    BB_Ball(1404),         // BB彩球
    VRLottery(1415),       // VR彩球
    BBIN_Ball(1405),       // BBIN彩票
    WGLottery(1446),
    DDDSharkLegend(1511),  // DDD 彩金捕魚
    CQNineFishing(1512),   // CQ 捕魚
    AGFishing(1503),       // AG 捕魚
    AllBetFighter(1508),   // 歐博捕魚
    AGIFishing(1513),
    KYFishing(1517),       // KY捕魚
    LCFishing(1516),       // LC捕魚
    KAFishing(1532),       // KA捕魚
    DSFishing(1533),       // DS捕魚
    KSFishing(1538),       // KS捕魚
    DDDChessGame(1611),    // DDD 棋牌
    AP(1618),              // AP 棋牌
    KY(1617),              // KY 棋牌
    LC(1616),              // LC 棋牌
    TSCinemas(1704),       // TSCinemas 電影院
    TSBroadcast(1904),     // TS 轉播
    CoolInLive(1934),      // 酷影視直播
    IMESport(2135),        // IM 電競
    AVIAESport(2136),
    SABAESport(2123),      // 沙巴電競
    OBESport(2145);        // 歐博電競
}
