/*
 * Describes each kind of failure of the TS API. Every failure carries a lookup name, a unique
 * numeric code between 9000 and 9019, and the string resource ID of its message. One getEnum
 * overload finds a failure by its name and the other by its resource ID, so an error can be
 * recovered from either form. TSApiGetFindMessageLastID carries 0 in place of a resource ID.
 */
package net.ku.ku.module.ts.value;

import net.ku.ku.R;

/**
 * TS Api 錯誤類型
 */
public enum TSApiFailure {

    // 登入 App 失敗
    TSApiLoginApp("LoginApp", 9000, R.string.TSApiLoginApp),

    // 獲取會員訊息失敗
    TSApiGetMemberInfo("TSApiGetMemberInfo", 9001, R.string.TSApiGetMemberInfo),

    // 單注下注失敗
    TSApiBetSingle("TSApiBetSingle", 9002, R.string.TSApiBetSingle),

    // 多注下注失敗
    TSApiBetMore("TSApiBetMore", 9003, R.string.TSApiBetMore),

    // 過關下注失敗
    TSApiBetGG("TSApiBetGG", 9004, R.string.TSApiBetGG),

    // 用於查詢會員待開奖注单
    TSApiGetGQBillCount("TSApiGetGQBillCount", 9005, R.string.TSApiGetGQBillCount),

    // 用於查詢會員歷史投注单
    TSApiGetHistoryBillInfo("TSApiGetHistoryBillInfo", 9006, R.string.TSApiGetHistoryBillInfo),

    // 用於查詢歷史投注注单內容
    TSApiGetBillDCinfoContent("TSApiGetBillDCinfoContent", 9007, R.string.TSApiGetBillDCinfoContent),

    // 查詢即時帳變訊息(身份ID, TS取得)
    TSApiGetImmediateBillInfo("TSApiGetImmediateBillInfo", 9008, R.string.TSApiGetImmediateBillInfo),

    // 查詢賽事結果
    TSApiGetGameResult("TSApiGetGameResult", 9009, R.string.TSApiGetGameResult),

    // 取得公告訊息
    TSApiGetNotices("TSApiGetNotices", 9010, R.string.TSApiGetNotices),

    // 取得觀看權限
    TSApiGetViewingPermission("TSApiGetViewingPermission", 9011, R.string.TSApiGetViewingPermission),

    // 查询滚球赛事（比分资讯）
    TSApiGetLiveScores("TSApiGetLiveScores", 9012, R.string.TSApiGetLiveScore),

    // 更新賽事時間
    TSApiUpSporttime("TSApiUpSporttime", 9013, R.string.TSApiUpSporttime),

    // 更換時間戳
    TSApiUpTimenow("TSApiUpTimenow", 9014, R.string.TSApiUpTimenow),

    // 站內信有更新(未讀信件數)
    TSApiGetFindMessageLastID("TSApiGetFindMessageLastID", 9016, 0),

    // 檢查多重登入
    TSApiCheckMultiLogin("TSApiCheckMultiLogin", 9017, R.string.TSApiCheckMultiLogin),

    // 黑名單
    TSApiPaBlackList("TSApiPaBlackList", 9018, R.string.TSApiPaBlackList),

    // 重複登入
    TSApiCheckLoginRepeat("TSApiCheckLoginRepeat", 9019, R.string.TSApiCheckLoginRepeat)

    ;

    /**
     * This is the lookup name, not the constant name: TSApiLoginApp stores "LoginApp", so
     * getEnum("TSApiLoginApp") returns null.
     */
    private final String name;
    private final int code;
    /**
     * Holds the R.string resource ID of the failure's message, or 0 for the one entry without a
     * message. The field is public and read directly by getEnum(int).
     */
    public final int urlID;

    TSApiFailure(String name, int code, int urlID) {
        this.name = name;
        this.code = code;
        this.urlID = urlID;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Compares against the stored name with equals. A name not listed gives null, and so does null
     * input.
     */
    public static TSApiFailure getEnum(String name) {
        if (name == null) return null;

        for (TSApiFailure value : TSApiFailure.values()) {
            if (value.getName().equals(name)) return value;
        }

        return null;
    }

    /**
     * Returns the first failure, in declaration order, whose urlID equals the argument. getEnum(0)
     * gives TSApiGetFindMessageLastID, and any ID not listed gives null.
     */
    public static TSApiFailure getEnum(int urlID) {

        for (TSApiFailure value : TSApiFailure.values()) {
            if (urlID == value.urlID) return value;
        }

        return null;
    }
}
