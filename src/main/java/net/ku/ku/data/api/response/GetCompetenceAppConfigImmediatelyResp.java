/*
 * Holds a permission and payment-channel configuration response that Gson fills from JSON,
 * matching each field to the key given in its @SerializedName. The keys, not the Java names, must
 * stay in step with the server. Field initializers are the values kept when a key is absent, so a
 * few switches start true while most start false, 0 or empty. Primitive fields are returned as
 * stored, while the boxed Integer fields may stay null and their getters turn null into 0. Setters
 * exist only for the deposit, withdrawal, member-center, enable and tip fields, so callers can
 * overwrite those after parsing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.data.bean.DepositStatus;

public class GetCompetenceAppConfigImmediatelyResp {

    /**
     * The capitalised field names are tied to the JSON through the annotation, so renaming a field
     * is harmless but changing the annotation string breaks parsing of that key.
     */
    @SerializedName("IsBlackList")
    private boolean IsBlackList = false;

    @SerializedName("MemberStatus")
    private int MemberStatus = 0;

    @SerializedName("DirectorID")
    private String DirectorID = "";

    /**
     * Defaults to true, so a response that omits IsDeposit still reads as deposit allowed; for
     * example, parsing {"IsWithdrawal":false} leaves isDeposit() true and isWithdrawal() false.
     */
    @SerializedName("IsDeposit")
    private boolean IsDeposit = true;

    @SerializedName("IsWithdrawal")
    private boolean IsWithdrawal = true;

    @SerializedName("IsFundTransfer_P")
    private boolean IsFundTransfer_P = false;

    @SerializedName("IsMemberCenter")
    private boolean IsMemberCenter = true;

    @SerializedName("IsFundTransfer_M")
    private boolean IsFundTransfer_M = false;

    /**
     * IsEnable and IsMemberCenter also default to true, unlike the neighbouring transfer flags,
     * which default to false when missing.
     */
    @SerializedName("IsEnable")
    private boolean IsEnable = true;

    @SerializedName("IsTransOut")
    private boolean IsTransOut = false;

    /**
     * TransferOutStatus is an int code while TransferInStatus below is a boolean, so the two
     * directions cannot be compared or read the same way.
     */
    @SerializedName("TransferOutStatus")
    private int TransferOutStatus = 0;

    @SerializedName("TransferInStatus")
    private boolean TransferInStatus = false;

    @SerializedName("OtherUnionStatus")
    private int OtherUnionStatus = 0;

    @SerializedName("FastUnionStatus")
    private int FastUnionStatus = 0;

    @SerializedName("AliPayBankDepositStatus")
    private int AliPayBankDepositStatus = 0;

    @SerializedName("AliOpStatus")
    private int AliOpStatus = 0;

    @SerializedName("AliPayWebDepositStatus")
    private int AliPayWebDepositStatus = 0;

    @SerializedName("WechatAPIStatus")
    private int WechatAPIStatus = 0;

    @SerializedName("WechatAIStatus")
    private int WechatAIStatus = 0;

    @SerializedName("TenValuesStatus")
    private boolean TenValuesStatus = false;

    /**
     * The _P deposit and withdrawal switches default to true like their unsuffixed counterparts
     * and have their own setters, so each pair can be changed independently.
     */
    @SerializedName("IsDeposit_P")
    private boolean IsDeposit_P = true;

    @SerializedName("IsWithdrawal_P")
    private boolean IsWithdrawal_P = true;

    @SerializedName("IsAccountBookDeposit_P")
    private boolean IsAccountBookDeposit_P = false;

    @SerializedName("IsAccountBookBonus")
    private boolean IsAccountBookBonus = false;

    @SerializedName("QQUnionStatus")
    private int QQUnionStatus = 0;

    @SerializedName("WebBankStatus")
    private int WebBankStatus = 0;

    @SerializedName("IsBet")
    private boolean IsBet = false;

    @SerializedName("IsSpecialAccount")
    private boolean IsSpecialAccount = false;

    @SerializedName("UionPayStatus")
    private int UionPayStatus = 0;

    @SerializedName("JdPayStatus")
    private int JdPayStatus = 0;

    @SerializedName("BaifubaoStatus")
    private int BaifubaoStatus = 0;

    @SerializedName("CardPayStatus")
    private int CardPayStatus = 0;

    @SerializedName("UnionPayStatus")
    private int UnionPayStatus = 0;

    @SerializedName("UnionCardPayStatus")
    private int UnionCardPayStatus = 0;

    @SerializedName("ExclusiveBankScanStatus")
    private int ExclusiveBankScanStatus = 0;

    @SerializedName("AccountBookWithdrawalStatus")
    private int AccountBookWithdrawalStatus = 0;

    @SerializedName("CryptocurrencyStatus")
    private int CryptocurrencyStatus = 0;

    @SerializedName("IsWithdrawalOtherPayment")
    private boolean IsWithdrawalOtherPayment = false;

    /**
     * Both tip strings start as "" rather than null, so reading them without setting them never
     * yields null; their setters, however, store whatever is passed, including null.
     */
    @SerializedName("TipString")
    private String TipString = "";

    @SerializedName("TipString_Deposit")
    private String TipString_Deposit = "";

    /**
     * From here the channel values are boxed Integer with no initializer, so a missing key leaves
     * null; read them through their getters, which report 0 in that case.
     */
    @SerializedName("ATMCardPay")
    private Integer ATMCardPay;

    @SerializedName("OnlinePay")
    private Integer OnlinePay;

    @SerializedName("ATMTransCard")
    private Integer ATMTransCard;

    @SerializedName("ATMTransAccount")
    private Integer ATMTransAccount;

    @SerializedName("WebBankTransCard")
    private Integer WebBankTransCard;

    @SerializedName("WebBankTransAccount")
    private Integer WebBankTransAccount;

    @SerializedName("WireTransfer")
    private Integer WireTransfer;

    @SerializedName("BankScan")
    private Integer BankScan;

    @SerializedName("EWallet")
    private Integer EWallet;

    @SerializedName("ZaloPayAIStatus")
    private Integer ZaloPayAIStatus;

    @SerializedName("QRCodeMobileApp")
    private Integer QRCodeMobileApp;

    @SerializedName("QRCodeMOMO")
    private Integer QRCodeMOMO;

    @SerializedName("MOMOTransfer")
    private Integer MOMOTransfer;

    @SerializedName("ZaloTransfer")
    private Integer ZaloTransfer;

    @SerializedName("ZaloPayScan")
    private Integer ZaloPayScan;

    @SerializedName("PromptPay")
    private Integer PromptPay;

    @SerializedName("InstantTransfer")
    private Integer InstantTransfer;

    /**
     * TransferOutLimitCNT is parsed like the other Integer fields, but this class has no getter
     * for it.
     */
    @SerializedName("TransferOutLimitCNT")
    private Integer TransferOutLimitCNT;

    /**
     * With no initializer this primitive is false until the key IsExceptGlobalLimitOut arrives
     * with a value.
     */
    @SerializedName("IsExceptGlobalLimitOut")
    private boolean IsExceptGlobalLimitOut;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * caller of this method.
     */
    public List<DepositStatus> getDepositStatus() {
        return Table1;
    }

    /**
     * The JSON key Table1 is read as an array of DepositStatus objects; the initializer means a
     * response without that key gives an empty list rather than null.
     */
    @SerializedName("Table1")
    private List<DepositStatus> Table1 = new ArrayList<>();

    @SerializedName("ViettelPayScan")
    private Integer ViettelPayScan;

    @SerializedName("CryptocurrencyWithdrawalStatus")
    private Integer CryptocurrencyWithdrawalStatus;

    public int getWebBankStatus() {
        return WebBankStatus;
    }

    public boolean isBlackList() {
        return IsBlackList;
    }

    public int getMemberStatus() {
        return MemberStatus;
    }

    public String getDirectorID() {
        return DirectorID;
    }

    /**
     * Overwrites the parsed IsDeposit value in place; nothing re-reads the JSON, so the new value
     * lasts for the life of this object.
     */
    public void setDeposit(boolean deposit) {
        IsDeposit = deposit;
    }

    public boolean isDeposit() {
        return IsDeposit;
    }

    public void setWithdrawal(boolean withdrawal) {
        IsWithdrawal = withdrawal;
    }

    public boolean isWithdrawal() {
        return IsWithdrawal;
    }

    public boolean isFundTransfer_P() {
        return IsFundTransfer_P;
    }

    public void setMemberCenter(boolean memberCenter) {
        IsMemberCenter = memberCenter;
    }

    public boolean isMemberCenter() {
        return IsMemberCenter;
    }

    public boolean isFundTransfer_M() {
        return IsFundTransfer_M;
    }

    public void setEnable(boolean enable) {
        IsEnable = enable;
    }

    public boolean isEnable() {
        return IsEnable;
    }

    public boolean isTransOut() {
        return IsTransOut;
    }

    public int getTransferOutStatus() {
        return TransferOutStatus;
    }

    public boolean isTransferInStatus() {
        return TransferInStatus;
    }

    public int getOtherUnionStatus() {
        return OtherUnionStatus;
    }

    public int getFastUnionStatus() {
        return FastUnionStatus;
    }

    public int getAliPayBankDepositStatus() {
        return AliPayBankDepositStatus;
    }

    public int getAliOpStatus() {
        return AliOpStatus;
    }

    public int getAliPayWebDepositStatus() {
        return AliPayWebDepositStatus;
    }

    public int getWechatAPIStatus() {
        return WechatAPIStatus;
    }

    public int getWechatAIStatus() {
        return WechatAIStatus;
    }

    public boolean isTenValuesStatus() {
        return TenValuesStatus;
    }

    public void setDeposit_P(boolean deposit_p) {
        IsDeposit_P = deposit_p;
    }

    public boolean isDeposit_P() {
        return IsDeposit_P;
    }

    public void setWithdrawal_P(boolean withdrawal_p) {
        IsWithdrawal_P = withdrawal_p;
    }

    public boolean isWithdrawal_P() {
        return IsWithdrawal_P;
    }

    public boolean isAccountBookDeposit_P() {
        return IsAccountBookDeposit_P;
    }

    public boolean isAccountBookBonus() {
        return IsAccountBookBonus;
    }

    public int getQQUnionStatus() {
        return QQUnionStatus;
    }

    public boolean isBet() {
        return IsBet;
    }

    public boolean isSpecialAccount() {
        return IsSpecialAccount;
    }

    public int getUionPayStatus() {
        return UionPayStatus;
    }

    public int getJdPayStatus() {
        return JdPayStatus;
    }

    public int getBaifubaoStatus() {
        return BaifubaoStatus;
    }

    public int getCardPayStatus() {
        return CardPayStatus;
    }

    public int getUnionPayStatus() {
        return UnionPayStatus;
    }

    public int getAccountBookWithdrawalStatus() {
        return AccountBookWithdrawalStatus;
    }

    public boolean isWithdrawalOtherPayment() {
        return IsWithdrawalOtherPayment;
    }

    /**
     * Replaces TipString with the given string as is, with no null or blank check.
     */
    public void setTipString(String tipString) {
        TipString = tipString;
    }

    public String getTipString() {
        return TipString;
    }

    public void setTipString_Deposit(String tipString_Deposit) {
        TipString_Deposit = tipString_Deposit;
    }

    public String getTipString_Deposit() {
        return TipString_Deposit;
    }

    /**
     * Turns a missing WebBankTransAccount into 0, so callers cannot tell an absent key from an
     * explicit 0; for example, {} and {"WebBankTransAccount":0} both give 0.
     */
    public int getWebBankTransAccount() {
        return WebBankTransAccount == null ? 0 : WebBankTransAccount;
    }

    public int getWebBankTransCard() {
        return WebBankTransCard == null ? 0 : WebBankTransCard;
    }

    public int getWireTransfer() {
        return WireTransfer == null ? 0 : WireTransfer;
    }

    public int getATMTransAccount() {
        return ATMTransAccount == null ? 0 : ATMTransAccount;
    }

    public int getATMTransCard() {
        return ATMTransCard == null ? 0 : ATMTransCard;
    }

    public int getOnlinePay() {
        return OnlinePay == null ? 0 : OnlinePay;
    }

    public int getATMCardPay() {
        return ATMCardPay == null ? 0 : ATMCardPay;
    }

    public int getEWallet() {
        return EWallet == null ? 0 : EWallet;
    }

    public int getBankScan() {
        return BankScan == null ? 0 : BankScan;
    }

    public int getZaloPayAIStatus() {
        return ZaloPayAIStatus == null ? 0 : ZaloPayAIStatus;
    }

    public int getQRCodeMobileApp() {
        return QRCodeMobileApp == null ? 0 : QRCodeMobileApp;
    }

    public int getQRCodeMOMO() {
        return QRCodeMOMO == null ? 0 : QRCodeMOMO;
    }

    public int getMOMOTransfer() {
        return MOMOTransfer == null ? 0 : MOMOTransfer;
    }

    public int getZaloTransfer() {
        return ZaloTransfer == null ? 0 : ZaloTransfer;
    }

    public int getZaloPayScan() {
        return ZaloPayScan == null ? 0 : ZaloPayScan;
    }

    /**
     * Declared as Integer but built from the same null-to-0 choice, so the result is never null
     * even though the type allows it.
     */
    public Integer getPromptPay() {
        return PromptPay == null ? 0 : PromptPay;
    }

    public Integer getInstantTransfer() {
        return InstantTransfer == null ? 0 : InstantTransfer;
    }

    /**
     * ExclusiveBankScanStatus, UnionCardPayStatus and CryptocurrencyStatus are primitive ints, so
     * no null check is needed and a missing key yields 0.
     */
    public int getExclusiveBankScanStatus() {
        return ExclusiveBankScanStatus;
    }

    public int getUnionCardPayStatus() {
        return UnionCardPayStatus;
    }

    /**
     * Like getPromptPay, returns a boxed value that the ternary keeps non-null, so a missing
     * ViettelPayScan reads as 0.
     */
    public Integer getViettelPayScan() {
        return ViettelPayScan == null ? 0 : ViettelPayScan;
    }

    public int getCryptocurrencyStatus() {
        return CryptocurrencyStatus;
    }

    /**
     * The withdrawal crypto status is nullable and falls back to 0, while the deposit-side
     * getCryptocurrencyStatus reads a primitive that starts at 0.
     */
    public Integer getCryptocurrencyWithdrawalStatus() {
        return CryptocurrencyWithdrawalStatus == null ? 0 : CryptocurrencyWithdrawalStatus;
    }

    /**
     * Reports the primitive flag as stored, which is false whenever IsExceptGlobalLimitOut was not
     * in the response.
     */
    public boolean isExceptGlobalLimitOut() {
        return IsExceptGlobalLimitOut;
    }


}
