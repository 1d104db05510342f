/*
 * Holds one deposit sub-type, identified by cash-flow, function and deposit-type codes, along with
 * two status values, an optional cash-flow limit response, two sets of news text and a third-party
 * URL. Callers fill the statuses and news after construction through setStatus, setNews and
 * setMaintainNewsOnly. getStatus combines the statuses, the limit response and KuCache's rebate
 * deposit setting into 0 idle, 1 active or 2 maintain, and Deposit uses that result when it groups
 * sub-items.
 */
package net.ku.ku.data.bean;

import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.value.Constant;

public class DepositTypeValue {
    /**
     * The three codes and Url have no setters, so the constructor fixes them.
     */
    private final int CashFlowType;
    private final int FunctionType;
    private final int DepositType;

    // cashFlow狀態
    private int commonStatus = 0;
    /**
     * With these defaults, commonStatus 0 makes getStatus report idle until setStatus runs, while
     * personalStatus 1 does not block anything on its own.
     */
    private int personalStatus = 1;
    // cashFlow限制
    private MemberCashFlowLimitResp memberCashFlowLimitResp;
    // cashFlow新聞
    private String newsTitle = "";
    private String newsContent = "";
    private String createTime = "";

    // maintain新聞
    private String newsTitleForMaintain = "";
    private String newsContentForMaintain = "";
    private String createTimeForMaintain = "";

    // deposit第三方充值連結
    private String Url;

    /**
     * Integer codes for the deposit-type field; getStatus does not depend on which code an
     * instance holds.
     */
    public static final int DEPOSIT_TYPE_WEB_BANK_TRANS_ACCOUNT = 101;
    public static final int DEPOSIT_TYPE_WEB_BANK_TRANS_CARD = 102;
    public static final int DEPOSIT_TYPE_WIRE_TRANSFER = 103;
    public static final int DEPOSIT_TYPE_ATM_TRANS_ACCOUNT = 104;
    public static final int DEPOSIT_TYPE_ATM_TRANS_CARD = 105;
    public static final int DEPOSIT_TYPE_ONLINE_PAY = 106;
    public static final int DEPOSIT_TYPE_ATM_CARD_PAY = 107;
    public static final int DEPOSIT_TYPE_E_WALLET = 108;
    public static final int DEPOSIT_TYPE_BANK_SCAN = 109;
    public static final int DEPOSIT_TYPE_ZALO_PAY_AI_STATUS = 110;
    public static final int DEPOSIT_TYPE_QRCODE_MOBILE_APP = 111;
    public static final int DEPOSIT_TYPE_QRCODE_MOMO = 112;
    public static final int DEPOSIT_TYPE_MOMO_TRANSFER = 113;
    public static final int DEPOSIT_TYPE_ZALO_TRANSFER = 114;
    public static final int DEPOSIT_TYPE_INSTANT_TRANSFER = 115;
    public static final int DEPOSIT_TYPE_QRCODE_PROMPT_PAY = 115;
    public static final int DEPOSIT_TYPE_QRCODE_ZALO_PAY = 116;
    public static final int DEPOSIT_TYPE_VIETTEL_PAY_SCAN = 117;
    public static final int DEPOSIT_TYPE_INSTANT_TRANSFER_TH = 118;
    public static final int DEPOSIT_TYPE_QRCODE_TRUE_MONEY = 119;
    public static final int DEPOSIT_TYPE_CRYPTOCURRENCY = 120;


    public int getCashFlowType() {
        return CashFlowType;
    }

    public int getFunctionType() {
        return FunctionType;
    }

    public int getDepositType() {
        return DepositType;
    }


    public int getCommonStatus() {
        return commonStatus;
    }

    public int getPersonalStatus() {
        return personalStatus;
    }

    public MemberCashFlowLimitResp getMemberCashFlowLimitResp() {
        return memberCashFlowLimitResp;
    }

    public void setMemberCashFlowLimitResp(MemberCashFlowLimitResp memberCashFlowLimitResp) {
        this.memberCashFlowLimitResp = memberCashFlowLimitResp;
    }

    /**
     * Replaces both statuses and the limit response together. If neither status is 0 or 2, passing
     * null for the limit sends getStatus on to the KuCache rebate check.
     */
    public void setStatus(int commonStatus, int personalStatus, MemberCashFlowLimitResp memberCashFlowLimitResp) {
        this.commonStatus = commonStatus;
        this.personalStatus = personalStatus;
        this.memberCashFlowLimitResp = memberCashFlowLimitResp;
    }

    public void setNews(String newsTitle, String newsContent, String createTime) {
        this.newsTitle = newsTitle;
        this.newsContent = newsContent;
        this.createTime = createTime;
    }

    /**
     * Writes only the maintain-news fields and leaves the news set by setNews untouched, so the
     * two sets never overwrite each other.
     */
    public void setMaintainNewsOnly(String newsTitleForMaintain, String newsContentForMaintain, String createTimeForMaintain) {
        this.newsTitleForMaintain = newsTitleForMaintain;
        this.newsContentForMaintain = newsContentForMaintain;
        this.createTimeForMaintain = createTimeForMaintain;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNewsTitleForMaintain() {
        return newsTitleForMaintain;
    }

    public String getNewsContentForMaintain() {
        return newsContentForMaintain;
    }

    public String getCreateTimeForMaintain() {
        return createTimeForMaintain;
    }

    public String getUrl() {
        return Url;
    }

    /**
     * Url is stored as given; Deposit.getFirstLiveUrl calls equals on it, so a null value fails
     * there.
     */
    public DepositTypeValue(int cashFlowType, int functionType, int depositType, String url) {
        CashFlowType = cashFlowType;
        FunctionType = functionType;
        DepositType = depositType;
        Url = url;
    }

    public int getStatus() {
        // Logs on every call, including each call the Deposit helpers make.
        Constant.LOGGER.debug("depositType: {}, personalStatus: {}, commonStatus: {}, cashFlowLimit: {}", DepositType, personalStatus, commonStatus, memberCashFlowLimitResp != null);

        // 判定status (status excepted to sent to UI: idle: 0, active: 1, maintain: 2)
        if (personalStatus == 0 || commonStatus == 0)
            return 0;

        // This check comes after the idle test, so personal 0 with common 2 still reports idle.
        if (personalStatus == 2 || commonStatus == 2)
            return 2;

        // Once neither status is 0 or 2, a limit response is enough to mark the item active.
        if (memberCashFlowLimitResp != null)
            return 1;
        // Without a limit response, either rebate-setting flag gives idle and otherwise the result
        // is maintain. For example, statuses 1 and 1 with no limit and both flags false return 2.
        // Only this path reads KuCache.
        if (KuCache.getInstance().getRebateDepositSetting().getRealNameNotMatchAutoDisable() || KuCache.getInstance().getRebateDepositSetting().getEnableReachedSetting()) {
            return 0;
        }
        return 2;

    }
}
