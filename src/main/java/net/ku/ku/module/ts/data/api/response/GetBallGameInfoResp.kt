package net.ku.ku.module.ts.data.api.response

/**
 * 取得選定日期賽事資訊
 *
 * @property listSingleSceneInfo_Detail 玩法資訊
 */
data class GetBallGameInfoResp(
    var listSingleSceneInfo_Detail: List<SingleSceneInfo>
) {

    data class SingleSceneInfo(
        var BallTyp: String, // 球類: F
        var BallType: String, // 球類
        var Id: Long, // id
        var AllianceNameQc: String, // 聯盟繁體
        var AllianceMarking: String, // 聯盟標識
        var AlliancePlayName: String, // 聯盟玩法名稱
        var AlliancePlayXh: Int, //  賽事等級編號
        var PlayId: Int, // 玩法id
        var Letters: String, // 字母
        var Lmdj: Int, // 賽事等級
        var AllianceXh: Int, // 聯盟排序
        var TopXh: Int,
        var BangqGmk: String, // 欄位群組名
        var Pjbj: Int, // 單式串單投注
        var Zc: Int,
        var MatchId: String, // 賽事ID
        var BallGroup: Int, // 球類群組id
        var GameType: Int, // 賽事種類
        var Numbera: Int, // 賽事場次
        var Numberb: Int, // 玩法場次
        var Numberc: String, // 欄位組顯示名稱
        var Numberd: String, // 欄位組顯示欄位
        var CountryId: Int,
        var Date: String, // 遊戲日期
        var GameDate: String, // 遊戲時間
        var Scene: String, // 場景
        var PlayTmId1: Int,
        var PlayTmId2: Int,
        var TeamMarking: String, // 隊伍對戰 主 vs 客
        var TeamPlayXh: Int,
        var Sfjzf: Int, // 是否進行中得分
        var Rzjzf: Number, // 主隊進行中得分
        var Ryjzf: Number, // 客隊進行中得分
        var InPlayTimeSwitch: String, // 滾球開關
        var FinalGoal: Int, // 賽事總結
        var GameTiming: Int, // 滾球時間
        var DyLocked: Int, // 玩法鎖盤
        var Yzdpl: Number,
        var Yydpl: Number,
        var Yzdggcj: Number,
        var Yydggcj: Number,
        var Yhpl: Number,
        var RfPk: String,
        var RfPkValue: String, // 讓分pk
        var RfLocked: Int, // 讓分玩法鎖盤
        var Rrf0: Number, // pk值
        var Rrf3: Int,
        var Rzdpl: Number, // 主盤口賠率
        var Rydpl: Number, // 客盤口賠率
        var Rzdggcj: Number, // 主盤口歐指採集
        var Rydggcj: Number, // 客盤口歐指採集
        var DxPk: String,
        var DxPkValue: Number,
        var DxLocked: Int, // 大小玩法鎖盤
        var Ddpl: Number,
        var Dxpl: Number, // 滾球大小賠率
        var Ddggcj: Number,
        var Dxggcj: Number, // 滾球大小歐指採集
        var DsLocked: Int, // 單雙鎖盤
        var Sdpl: Number,
        var Sspl: Number, // 單雙賠率
        var Sdggcj: Number,
        var Ssggcj: Number, // 單雙歐指採集
        var YseyLocked: Int,
        var YseyPk: String,
        var Yzdpl1: Number,
        var Yydpl1: Number, // 滾球勝負過關 - 主賠率/ 滾球勝負過關 - 客賠率
        var Yzdggcj1: Number,
        var Yydggcj1: Number, // 滾球勝負過關 - 主歐指採集/ 滾球勝負過關 - 客歐指採集
        var ZqBd: ZQBDInfo, // 足球波膽
        var BdLocked: Int, // 波膽鎖盤
        var ZqBqc: ZQBQCInfo,
        var BqcLocked: Int, // 半全場鎖盤
        var ZqRqs: ZQRQSInfo,
        var RedCarda: Int, // 紅卡 A
        var RedCardb: Int, // 紅卡 B
        var LiveChannelCode: String, // 直播代碼
        var LiveChannelTitle: String, // 直播標題
        var Locked: Int, // 賽事鎖盤
        var Zbw: String, // 直播訊息
        var Tbtz: Int, // 單項投注上限
        var QsfLocked: Int,
        var QwfLocked: Int,
        var DjzgdfLocked: Int, // 得分最高隊伍鎖盤
        var Q1zdpl: Number, // 首節主的賠率
        var Q1zdggcj: Number, // 首節主歐指採集
        var Q1ydpl: Number, // 首節客的賠率
        var Q1ydggcj: Number, // 首節客歐指採集
        var Q2zdpl: Number, // 首半主的賠率
        var Q2zdggcj: Number, // 首半主歐指採集
        var Q2ydpl: Number, // 首半客的賠率
        var Q2ydggcj: Number, // 首半客歐指採集
        var Q3zdpl: Number, // 全場主的賠率
        var Q3zdggcj: Number, // 全場主歐指採集
        var Q3ydpl: Number, // 全場客的賠率
        var Q3ydggcj: Number, // 全場客歐指採集
        var Yhggcj: Number, // 和局
        var TeamaName: String,
        var TeambName: String,
        var TeamaPlay: String,
        var TeambPlay: String,
        var RqsLocked: Int,
        var CountryType: String // 球區id
    ) {

        // 足球波膽 holds one Int per cell, 26 in all: a Z group, a K group and the repeated-digit
        // group Z00 to Z55. The Z and K groups list the same ten digit pairs, 10 through 43. Keep
        // the two lists in step when adding or removing a pair.
        data class ZQBDInfo(
            var Z10: Int,
            var Z20: Int,
            var Z21: Int,
            var Z30: Int,
            var Z31: Int,
            var Z32: Int,
            var Z40: Int,
            var Z41: Int,
            var Z42: Int,
            var Z43: Int,
            var Z00: Int,
            var Z11: Int,
            var Z22: Int,
            var Z33: Int,
            var Z44: Int,
            var Z55: Int,
            var K10: Int,
            var K20: Int,
            var K21: Int,
            var K30: Int,
            var K31: Int,
            var K32: Int,
            var K40: Int,
            var K41: Int,
            var K42: Int,
            var K43: Int
        )

        // 半全場 holds one Int per pair of 主/和/客 outcomes. The nine fields cover all 3 × 3
        // combinations, so none may be dropped without losing a case.
        data class ZQBQCInfo(
            var Bdzz: Int, // 主/主
            var Bdzh: Int, // 主/和
            var Bdzk: Int, // 主/客
            var Bdhz: Int, // 和/主
            var Bdhh: Int, // 和/和
            var Bdhk: Int, // 和/客
            var Bdkz: Int, // 客/主
            var Bdkh: Int, // 客/和
            var Bdkk: Int // 客/客
        )

        // There are four Int buckets, and each field name carries its range. The last one, Rqs_7,
        // has only a single number and no upper bound in its name.
        data class ZQRQSInfo(
            var Rqs_01: Int,
            var Rqs_23: Int,
            var Rqs_46: Int,
            var Rqs_7: Int
        )
    }
}
