/*
 * Holds the member permission and payment-channel switches returned by the server, which Gson
 * fills from the JSON key named in each SerializedName. Most fields are given a default in their
 * initializer, and that default stays in place when the key is missing from the response. The
 * Integer fields without an initializer are left null instead, and their getters turn null into 0.
 * A few setters let the app overwrite the deposit, withdrawal, member-center, login and tip-text
 * values after parsing, and getDepositStatus hands out the Table1 list of DepositStatus entries.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.data.bean.DepositStatus;

/**
 * 玩家权限resp
 * Token
 */
public class GetCompetenceAppConfigResp {

    /**
     * Initialized fields keep these values when the key is missing, because Gson builds the object
     * through the implicit no-argument constructor and then fills only the keys that are present.
     */
    @SerializedName("IsBlackList")
    private boolean IsBlackList = false;           // 账号状态- boolean-是否黑名单
    /**
     * Returned unchanged by getMemberStatus, so any number the server sends, not only 0 or 1,
     * reaches callers as is.
     */
    @SerializedName("MemberStatus")
    private int MemberStatus = 0;                  // 账号状态- int-会员状态   ，0是正常,1是停用
    /**
     * Starts as an empty string rather than null, so getDirectorID never returns null when the key
     * is absent.
     */
    @SerializedName("DirectorID")
    private String DirectorID = "";                // 账号状态- String-导演Id
    /**
     * Defaults to true, so a response without this key leaves the flag set. setDeposit can
     * overwrite it after parsing.
     */
    @SerializedName("IsDeposit")
    private boolean IsDeposit = true;              // 账号状态- boolean-允许使用存款
    @SerializedName("IsWithdrawal")
    private boolean IsWithdrawal = true;           // 账号状态- boolean-允许使用提款
    /**
     * IsFundTransfer_P and IsFundTransfer_M are separate keys read by separate getters. Both start
     * false, and they can differ.
     */
    @SerializedName("IsFundTransfer_P")
    private boolean IsFundTransfer_P = false;      // 账号状态- boolean-允许使用额度转换
    @SerializedName("IsMemberCenter")
    private boolean IsMemberCenter = true;         // 账号状态- boolean-允许使用会员中心
    @SerializedName("IsFundTransfer_M")
    private boolean IsFundTransfer_M = false;      // 账号状态- boolean-允许使用额度转换
    /**
     * Defaults to true and stays true unless the server sends false or setEnable changes it.
     */
    @SerializedName("IsEnable")
    private boolean IsEnable = true;               // 账号状态- boolean-允许登入
    @SerializedName("IsTransOut")
    private boolean IsTransOut = false;            // 账号状态- boolean-是否使用公司入款
    /**
     * An int code that getTransferOutStatus passes through unchanged, 0 when the key is absent.
     */
    @SerializedName("TransferOutStatus")
    private int TransferOutStatus = 0;             // 账号状态- int-出款状态(0:正常;1:管控)
    @SerializedName("TransferInStatus")
    private boolean TransferInStatus = false;      // 账号状态- boolean-允许公司入款
    /**
     * The getter returns the raw int, so callers comparing against 0 or 1 must also handle -1.
     */
    @SerializedName("OtherUnionStatus")
    private int OtherUnionStatus = 0;              // 账号状态- int-三方支付  0：開啟 ; 1: 未開啟 ; -1 ex 正在維護
    @SerializedName("FastUnionStatus")
    private int FastUnionStatus = 0;               // 账号状态- int-快速充值(闪付)
    @SerializedName("AliPayBankDepositStatus")
    private int AliPayBankDepositStatus = 0;       // 账号状态- int-阿里手机扫码 (转账)
    @SerializedName("AliOpStatus")
    private int AliOpStatus = 0;                   // 账号状态- int-阿里扫码 (在线支付)
    @SerializedName("AliPayWebDepositStatus")
    private int AliPayWebDepositStatus = 0;        // 账号状态- int-阿里网页扫码 (转账)
    @SerializedName("WechatAPIStatus")
    private int WechatAPIStatus = 0;               // 账号状态- int-微信扫码 (在线支付)
    @SerializedName("WechatAIStatus")
    private int WechatAIStatus = 0;                // 账号状态- int-微信手机扫码 (待确定)
    @SerializedName("TenValuesStatus")
    private boolean TenValuesStatus = false;       // 账号状态- boolean-十元功能开关
    /**
     * Defaults to true like IsDeposit but is a separate flag with its own setter, setDeposit_P.
     */
    @SerializedName("IsDeposit_P")
    private boolean IsDeposit_P = true;            // 账号状态- boolean-公司入款
    @SerializedName("IsWithdrawal_P")
    private boolean IsWithdrawal_P = true;         // 账号状态- boolean-账本提款
    @SerializedName("IsAccountBookDeposit_P")
    private boolean IsAccountBookDeposit_P = false;// 账号状态- boolean-账本活动
    @SerializedName("IsAccountBookBonus")
    private boolean IsAccountBookBonus = false;    // 账号状态- boolean-账本红利
    @SerializedName("QQUnionStatus")
    private int QQUnionStatus = 0;                 // 账号状态- int-QQ钱包 (转账)
    @SerializedName("WebBankStatus")
    private int WebBankStatus = 0;                 // 账号状态- int-网银转账
    @SerializedName("IsBet")
    private boolean IsBet = false;                 // 账号状态- boolean-是否有下注纪录
    @SerializedName("IsSpecialAccount")
    private boolean IsSpecialAccount = false;      // 账号状态- boolean-账号是否為特殊帳號
    @SerializedName("UionPayStatus")
    private int UionPayStatus = 0;                 // 账号状态- int-手机银联(转账)
    @SerializedName("JdPayStatus")
    private int JdPayStatus = 0;                   // 账号状态- int-京东钱包 (转账)
    @SerializedName("BaifubaoStatus")
    private int BaifubaoStatus = 0;                // 账号状态- int-百付宝 (转账)
    @SerializedName("CardPayStatus")
    private int CardPayStatus = 0;                 // 账号状态- int-卡卡付
    @SerializedName("UnionPayStatus")
    private int UnionPayStatus = 0;                // 账号状态- int-银联扫码 (在线支付)
    @SerializedName("UnionCardPayStatus")
    private int UnionCardPayStatus = 0;            // 账号状态- int-银联卡卡付
    @SerializedName("ExclusiveBankScanStatus")
    private int ExclusiveBankScanStatus = 0;       // 账号状态- int-专属银行卡转账
    @SerializedName("AccountBookWithdrawalStatus")
    private int AccountBookWithdrawalStatus = 0;   // 账号状态- int-账本提款
    @SerializedName("CryptocurrencyStatus")
    private int CryptocurrencyStatus = 0;          // 账号状态- int-周转金转账
    @SerializedName("RevainStatus")
    private int RevainStatus = 0;                  // 账号状态- int-收益金充值(转账)
    @SerializedName("IsWithdrawalOtherPayment")
    private boolean IsWithdrawalOtherPayment = false; // 账号状态- boolean-他人代付
    /**
     * Boxed but initialized to 0, so an absent key leaves 0 for getTestType to unbox.
     */
    @SerializedName("TestType")
    private Integer TestType = 0;                  // 账号状态- int-PT 试玩类型 0普通，1试玩
    /**
     * Has no initializer, so it is false when the key is absent.
     */
    @SerializedName("IsExceptGlobalLimitOut")
    private boolean IsExceptGlobalLimitOut;        // 账号状态- boolean-变量决定是否开启单日笔数上下分限制
    /**
     * The Integer fields from here on have no initializer and stay null when their key is absent.
     * Each of their getters maps null to 0 before returning.
     */
    @SerializedName("RewardStatus")
    private Integer RewardStatus;                  // 账号状态- int-开启奖励
    @SerializedName("RewardWithdrawalStatus")
    private Integer RewardWithdrawalStatus;        // 账号状态- int-开启奖励提款
    @SerializedName("ZaloPayAIStatus")
    private Integer ZaloPayAIStatus;               // 账号状态- int-ZaloPay 扫码 (在线支付)  0：開啟 ; 1: 未開啟
    /**
     * Read through getPromptPay, which returns 0 when the key is missing.
     */
    @SerializedName("PromptPay")
    private Integer PromptPay;
    /**
     * Read through getTrueMoney, which returns 0 when the key is missing.
     */
    @SerializedName("TrueMoney")
    private Integer TrueMoney;
    @SerializedName("InstantTransfer")
    private Integer InstantTransfer;   //是否開啟即時轉帳(Korbit)
    @SerializedName("ViettelPayScan")
    private Integer ViettelPayScan;    //是否開啟ViettelPay扫码
    @SerializedName("CryptocurrencyWithdrawalStatus")
    private Integer CryptocurrencyWithdrawalStatus;   //是否开启周转金提款
    @SerializedName("RevainWithdrawalStatus")
    private Integer RevainWithdrawalStatus;   // 账号状态- int-收益金提款
    @SerializedName("EWallet")
    private Integer EWallet;                            //是否開啟eWallet支付
    @SerializedName("BankScan")
    private Integer BankScan;                            //是否開啟Bank扫码(自动转账)
    @SerializedName("ATMCardPay")
    private Integer ATMCardPay;                            //是否開啟ATM卡支付
    @SerializedName("OnlinePay")
    private Integer OnlinePay;                            //是否開啟Online Payment
    @SerializedName("ATMTransCard")
    private Integer ATMTransCard;                            //是否開啟ATM卡转账
    @SerializedName("ATMTransAccount")
    private Integer ATMTransAccount;                            //是否開啟ATM帳號转账
    @SerializedName("WireTransfer")
    private Integer WireTransfer;                            //是否開啟Wire Transfer
    @SerializedName("WebBankTransCard")
    private Integer WebBankTransCard;                            //是否開啟網银卡转账
    @SerializedName("WebBankTransAccount")
    private Integer WebBankTransAccount;                            //是否開啟網银帳號转账
    @SerializedName("ZaloTransfer")
    private Integer ZaloTransfer;                            //是否開啟ZaloTransfer転帳
    @SerializedName("MOMOTransfer")
    private Integer MOMOTransfer;                            //是否開啟MOMOTransfer転帳
    @SerializedName("ZaloPayScan")
    private Integer ZaloPayScan;                            //是否開啟ZaloPay Scan
    @SerializedName("QRCodeMobileApp")
    private Integer QRCodeMobileApp;                            //是否開啟手机货币支持的应用送出验证
    @SerializedName("QRCodeMOMO")
    private Integer QRCodeMOMO;                            //是否開啟QRCodeMOMO


    /**
     * Starts as an empty list, so getDepositStatus gives an empty list rather than null when
     * Table1 is missing from the response.
     */
    @SerializedName("Table1")              // 存款
    private List<DepositStatus> Table1 = new ArrayList<>();


    /**
     * A primitive field, so it returns 0 for an absent key without any null check.
     */
    public int getUnionCardPayStatus() {
        return UnionCardPayStatus;
    }

    /**
     * 是否開啟QRCodeMOMO
     */
    public int getQRCodeMOMO() {
        // Example: JSON without QRCodeMOMO leaves the field null and this returns 0. JSON with
        // QRCodeMOMO set to 1 returns 1.
        return QRCodeMOMO == null ? 0 : QRCodeMOMO;
    }

    /**
     * 是否開啟手机货币支持的应用送出验证
     */
    public int getQRCodeMobileApp() {
        return QRCodeMobileApp == null ? 0 : QRCodeMobileApp;
    }

    /**
     * 是否開啟ZaloPay Scan
     */
    public int getZaloPayScan() {
        return ZaloPayScan == null ? 0 : ZaloPayScan;
    }



    /**
     * 是否開啟MOMOTransfer転帳
     */
    public int getMOMOTransfer() {
        // Same null-to-0 mapping. A server value of 1 comes back as 1, and a missing key comes
        // back as 0.
        return MOMOTransfer == null ? 0 : MOMOTransfer;
    }


    /**
     * 是否開啟ZaloTransfer転帳
     */
    public int getZaloTransfer() {
        return ZaloTransfer == null ? 0 : ZaloTransfer;
    }

    /**
     * 是否開啟網银帳號转账
     */
    public int getWebBankTransAccount() {
        return WebBankTransAccount == null ? 0 : WebBankTransAccount;
    }

    /**
     * 是否開啟網银卡转账
     */
    public int getWebBankTransCard() {
        return WebBankTransCard == null ? 0 : WebBankTransCard;
    }

    /**
     * 是否開啟Wire Transfer
     */
    public int getWireTransfer() {
        return WireTransfer == null ? 0 : WireTransfer;
    }

    /**
     * 是否開啟ATM帳號转账
     */
    public int getATMTransAccount() {
        return ATMTransAccount == null ? 0 : ATMTransAccount;
    }

    /**
     * 是否開啟ATM卡转账
     */
    public int getATMTransCard() {
        return ATMTransCard == null ? 0 : ATMTransCard;
    }

    /**
     * 是否開啟Online Payment
     */
    public int getOnlinePay() {
        return OnlinePay == null ? 0 : OnlinePay;
    }

    /**
     * 是否開啟ATM卡支付
     */
    public int getATMCardPay() {
        return ATMCardPay == null ? 0 : ATMCardPay;
    }

    /**
     * 是否開啟eWallet支付
     */
    public int getEWallet() {
        // A missing EWallet key gives 0, so callers cannot tell an absent key from an explicit 0.
        return EWallet == null ? 0 : EWallet;
    }

    /**
     * 是否開啟Bank扫码(自动转账)
     */
    public int getBankScan() {
        return BankScan == null ? 0 : BankScan;
    }

    /**
     * 获取收益金提款开关
     */
    public Integer getRevainWithdrawalStatus() {
        // Declared as Integer but never returns null, because a null field is replaced by 0 before
        // it is returned.
        return RevainWithdrawalStatus == null ? 0 : RevainWithdrawalStatus;
    }

    /**
     * 取得周转金提款狀態
     */
    public Integer getCryptocurrencyWithdrawalStatus() {
        return CryptocurrencyWithdrawalStatus == null ? 0 : CryptocurrencyWithdrawalStatus;
    }

    /**
     * 是否開啟ViettelPay扫码
     */
    public Integer getViettelPayScan() {
        // Returns Integer like getInstantTransfer and getTrueMoney, yet the value is never null.
        return ViettelPayScan == null ? 0 : ViettelPayScan;
    }


    /**
     * 是否开启即時转帳(Korbit)
     */
    public Integer getInstantTransfer() {
        return InstantTransfer == null ? 0 : InstantTransfer;
    }

    /**
     * 是否開啟True money
     */
    public Integer getTrueMoney() {
        return TrueMoney == null ? 0 : TrueMoney;
    }

    /**
     * 是否開啟prompt pay
     */
    public Integer getPromptPay() {
        return PromptPay == null ? 0 : PromptPay;
    }

    /**
     * 獲得專屬銀行卡轉帳開關
     */
    public int getExclusiveBankScanStatus() {
        // A primitive int field, so no null mapping is needed. It is 0 when the key is absent.
        return ExclusiveBankScanStatus;
    }

    /**
     * 是否開啟 ZaloPay 扫码 (在线支付)  0：開啟 ; 1: 未開啟
     */
    public int getZaloPayAIStatus() {
        return ZaloPayAIStatus == null ? 0 : ZaloPayAIStatus;
    }

    /**
     * 取得優惠開關
     */
    public int getCryptocurrencyStatus() {
        // Returns the raw CryptocurrencyStatus int, 0 when the key is absent.
        return CryptocurrencyStatus;
    }

    // 获取转账层层开关
    public int getRevainStatus() {
        // Returns the raw RevainStatus int, 0 when the key is absent.
        return RevainStatus;
    }


    /**
     * 获取PT 试玩类型 0普通，1试玩
     */
    public int getTestType() {
        // Unboxes TestType, which holds 0 from its initializer unless the server sends another
        // number.
        return TestType;
    }

    /**
     * 获得线上入款单日次数次上限
     */
    public boolean isExceptGlobalLimitOut() {
        // Returns the flag read from the IsExceptGlobalLimitOut key, false when that key is
        // absent.
        return IsExceptGlobalLimitOut;
    }


    /**
     * 是否开启奖励
     */
    public Integer getRewardStatus() {
        // Example: without a RewardStatus key the field is null and this returns 0.
        return RewardStatus == null ? 0 : RewardStatus;
    }

    /**
     * 是否开启奖励提款
     */
    public Integer getRewardWithdrawalStatus() {
        return RewardWithdrawalStatus == null ? 0 : RewardWithdrawalStatus;
    }


    /**
     * Gson maps these two text fields like the rest even though they sit after the getters. Both
     * start as empty strings, and both have setters.
     */
    @SerializedName("TipString")
    private String TipString = "";                 // 账号状态- String-账号状态 提示讯息 - 创帐号默认使用
    @SerializedName("TipString_Deposit")
    private String TipString_Deposit = "";         // 账号状态- String-TipString_Deposit（提示讯息 - 父帐号子帐号管理使用）

    /**
     * Returns the Table1 list itself, not a copy, so adding or removing entries through the result
     * changes this object.
     */
    public List<DepositStatus> getDepositStatus() {
        return Table1;
    }

    /**
     * 取得網銀轉帳的狀態
     */
    public int getWebBankStatus() {
        // Returns the raw WebBankStatus int, 0 when the key is absent.
        return WebBankStatus;
    }

    /**
     * 是否黑名单
     */
    public boolean isBlackList() {
        return IsBlackList;
    }

    /**
     * 取得帳號狀態
     */
    public int getMemberStatus() {
        // Returns the int from the MemberStatus key unchanged, 0 when absent.
        return MemberStatus;
    }

    /**
     * 取得導演代碼
     */
    public String getDirectorID() {
        return DirectorID;
    }

    /**
     * 允許使用存款
     */
    public void setDeposit(boolean deposit) {
        // Overwrites the parsed value. isDeposit then returns whichever value was set last, parsed
        // or assigned.
        IsDeposit = deposit;
    }

    public boolean isDeposit() {
        return IsDeposit;
    }

    /**
     * 允許提款
     */
    public void setWithdrawal(boolean withdrawal) {
        IsWithdrawal = withdrawal;
    }

    public boolean isWithdrawal() {
        return IsWithdrawal;
    }

    /**
     * 允許使用額度轉換
     */
    public boolean isFundTransfer_P() {
        // Reads only the _P key. isFundTransfer_M reads the separate _M key.
        return IsFundTransfer_P;
    }

    /**
     * 允許使用會員中心
     */
    public void setMemberCenter(boolean memberCenter) {
        // Replaces the IsMemberCenter value that came from the server.
        IsMemberCenter = memberCenter;
    }

    public boolean isMemberCenter() {
        return IsMemberCenter;
    }

    /**
     * 允許使用額度轉換
     */
    public boolean isFundTransfer_M() {
        return IsFundTransfer_M;
    }

    /**
     * 允許登入
     */
    public void setEnable(boolean enable) {
        // Lets the app replace the login flag parsed from IsEnable.
        IsEnable = enable;
    }

    public boolean isEnable() {
        return IsEnable;
    }

    /**
     * 是否使用公司入款
     */
    public boolean isTransOut() {
        return IsTransOut;
    }

    /**
     * 出款狀態(0:正常;1:管控)
     */
    public int getTransferOutStatus() {
        // Returns the int as sent. Nothing here limits it to 0 or 1.
        return TransferOutStatus;
    }

    /**
     * 允許公司入款
     */
    public boolean isTransferInStatus() {
        return TransferInStatus;
    }

    /**
     * 三方支付  0：開啟 ; 1: 未開啟
     */
    public int getOtherUnionStatus() {
        // Returns the raw OtherUnionStatus int, including any -1 the server sends.
        return OtherUnionStatus;
    }

    /**
     * 快速充值(闪付)
     */
    public int getFastUnionStatus() {
        return FastUnionStatus;
    }

    /**
     * 阿里手机扫码 (转账)       0：開啟 ; 1: 未開啟
     */
    public int getAliPayBankDepositStatus() {
        return AliPayBankDepositStatus;
    }

    /**
     * 阿里扫码 (在线支付)       0：開啟 ; 1: 未開啟
     */
    public int getAliOpStatus() {
        return AliOpStatus;
    }


    /**
     * 阿里网页扫码 (转账) 待開發 0：開啟 ; 1: 未開啟   ,getAliPayBankDepositStatus 與 getAliPayWebDepositStatus  是2個秘鑰但功能一模一樣
     */
    public int getAliPayWebDepositStatus() {
        // Reads AliPayWebDepositStatus only. getAliPayBankDepositStatus reads its own key, so the
        // two values can differ.
        return AliPayWebDepositStatus;
    }

    /**
     * 微信扫码 (在线支付)       0：開啟 ; 1: 未開啟
     */
    public int getWechatAPIStatus() {
        return WechatAPIStatus;
    }


    /**
     * 微信手机扫码 (线上转账) 0：開啟 ; 1: 未開啟   ,微信转账与微信线上支付是2個秘鑰但功能一模一樣
     */
    public int getWechatAIStatus() {
        // Reads WechatAIStatus only, separately from WechatAPIStatus.
        return WechatAIStatus;
    }

    /**
     * 十元功能開關
     */
    public boolean isTenValuesStatus() {
        return TenValuesStatus;
    }

    /**
     * 公司入款
     */
    public void setDeposit_P(boolean deposit) {
        // Changes IsDeposit_P alone and leaves IsDeposit untouched.
        IsDeposit_P = deposit;
    }

    public boolean isDeposit_P() {
        return IsDeposit_P;
    }

    /**
     * 账本提款
     */
    public void setWithdrawal_P(boolean withdrawal) {
        // Changes IsWithdrawal_P alone and leaves IsWithdrawal untouched.
        IsWithdrawal_P = withdrawal;
    }

    public boolean isWithdrawal_P() {
        return IsWithdrawal_P;
    }

    /**
     * 账本活动
     */
    public boolean isAccountBookDeposit_P() {
        return IsAccountBookDeposit_P;
    }

    /**
     * 账本红利
     */
    public boolean isAccountBookBonus() {
        return IsAccountBookBonus;
    }

    /**
     * QQ钱包 (转账)       0：開啟 ; 1: 未開啟
     */
    public int getQQUnionStatus() {
        return QQUnionStatus;
    }

    /**
     * 是否有下注纪录
     */
    public boolean isBet() {
        return IsBet;
    }

    /**
     * 账号是否為特殊帳號
     */
    public boolean isSpecialAccount() {
        return IsSpecialAccount;
    }

    /**
     * 手机银联(转账)       0：開啟 ; 1: 未開啟    , getUionPayStatus 與 getUnionPayStatus 是一模一樣
     */
    public int getUionPayStatus() {
        // UionPayStatus and UnionPayStatus come from two different keys, and this getter returns
        // only the first of them.
        return UionPayStatus;
    }

    /**
     * 京东钱包 (转账)       0：開啟 ; 1: 未開啟
     */
    public int getJdPayStatus() {
        return JdPayStatus;
    }


    /**
     * 百付宝 (转账)       0：開啟 ; 1: 未開啟
     */
    public int getBaifubaoStatus() {
        return BaifubaoStatus;
    }

    /**
     * 卡卡付
     */
    public int getCardPayStatus() {
        return CardPayStatus;
    }

    /**
     * 银联扫码 (在线支付)       0：開啟 ; 1: 未開啟     , getUionPayStatus 與 getUnionPayStatus 是一模一樣
     */
    public int getUnionPayStatus() {
        // Returns only UnionPayStatus, which is independent of UionPayStatus.
        return UnionPayStatus;
    }


    /**
     * 账本提款
     */
    public int getAccountBookWithdrawalStatus() {
        // Returns the raw AccountBookWithdrawalStatus int, 0 when the key is absent.
        return AccountBookWithdrawalStatus;
    }

    /**
     * 他人代付
     */
    public boolean isWithdrawalOtherPayment() {
        return IsWithdrawalOtherPayment;
    }

    /**
     * 設定帳號狀態文字紀錄
     */
    public void setTipString(String string) {
        // Replaces the tip text parsed from the TipString key.
        TipString = string;
    }

    /**
     * 取得帳號狀態文字紀錄
     */
    public String getTipString() {
        return TipString;
    }

    /**
     * 設定父帳號下子帳號狀態文字紀錄
     */
    public void setTipString_Deposit(String string) {
        // Replaces the tip text parsed from TipString_Deposit and leaves TipString unchanged.
        TipString_Deposit = string;
    }

    /**
     * 取得父帳號下子帳號狀態文字紀錄
     */
    public String getTipString_Deposit() {
        return TipString_Deposit;
    }
}
