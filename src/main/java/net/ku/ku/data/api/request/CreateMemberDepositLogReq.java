/*
 * Deposit request body used for several payment routes. Each constructor fills only the fields its
 * route needs, and setters add the rest. Under Gson's default settings, fields left null are left
 * out of the JSON. DepositAmount and DepositType are primitives and are always sent. The language
 * code comes from BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDepositLogReq extends BaseReq {

    @SerializedName("DepositAmount")
    private float DepositAmount;
    @SerializedName("DepositType")
    private int DepositType;
    @SerializedName("PayerCardNo")
    private String PayerCardNo;

    @SerializedName("TransLocation")
    private String TransLocation;
    @SerializedName("TransactionNo")
    private String TransactionNo;
    @SerializedName("WeChatNickName")
    private String WeChatNickName;

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;
    @SerializedName("PayerAccountNo")
    private String PayerAccountNo;

    @SerializedName("AliPayTransactionNumber")
    private String AliPayTransactionNumber;
    @SerializedName("RechargeCardType")
    private String RechargeCardType;

    @SerializedName("QRCodeFilePath")
    private String QRCodeFilePath;

    /**
     * Boxed and set to null at first, so it is left out of the JSON until a constructor or
     * setAccountBookGUID gives it a value.
     */
    @SerializedName("AccountBookGUID")
    private Integer AccountBookGUID = null;

    @SerializedName("BankCode")
    private String BankCode;
    @SerializedName("PayerBankCodeID")
    private String PayerBankCodeID;

    @SerializedName("TransNo")
    private String TransNo;
    @SerializedName("Guid")
    private String Guid;

    /**
     * QR code route: sets amount, type, payee account and QR code file path, and sends
     * PayerAccountNo as an empty string instead of leaving it null.
     */
    public CreateMemberDepositLogReq(float depositAmount, int depositType, String payeeAccountNo, String qrCodeFilePath) {
        DepositAmount = depositAmount;
        DepositType = depositType;
        PayerAccountNo = "";
        PayeeAccountNo = payeeAccountNo;
        this.QRCodeFilePath = qrCodeFilePath;
    }

    /**
     * Account book route: depositAmount is a boxed Float unboxed into the float field, so a null
     * argument throws NullPointerException.
     */
    public CreateMemberDepositLogReq(String bankCode, Integer accountBookGUID, Float depositAmount, int depositType, int TransactionNo, int TransNo) {
        this.BankCode = bankCode;
        this.AccountBookGUID = accountBookGUID;

        this.DepositAmount = depositAmount;
        this.DepositType = depositType;
    }

    //Bank
    public CreateMemberDepositLogReq(String bankCode, float depositAmount, String payerAccount, String payerBankCodeID, int depositType) {
        // Bank route: the payer's account goes to PayerAccountNo and the payer's bank code ID to
        // PayerBankCodeID, alongside the bank code, amount and type.
        this.BankCode = bankCode;
        this.DepositAmount = depositAmount;
        this.PayerAccountNo = payerAccount;
        this.PayerBankCodeID = payerBankCodeID;
        this.DepositType = depositType;
    }

    /**
     * Minimal route with amount and type only; every other field waits for a setter.
     */
    public CreateMemberDepositLogReq(float depositAmount, int depositType) {
        this.DepositAmount = depositAmount;
        this.DepositType = depositType;
    }

    public void setTransLocation(String location) {
        this.TransLocation = location;
    }


    /**
     * Takes an int and widens it into the float field, so an amount with a fraction can only come
     * through a constructor.
     */
    public void setDepositAmount(int depositAmount) {
        this.DepositAmount = depositAmount;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setDepositType(int depositType) {
        this.DepositType = depositType;
    }

    public void setWeChatNickName(String wxName) {
        WeChatNickName = wxName;
    }

    /**
     * Replaces whatever the constructor put there, including the empty string from the QR code
     * route.
     */
    public void setPayerAccountNo(String payerAccount) {
        PayerAccountNo = payerAccount;
    }

    public void setPayeeAccountNo(String payeeAccountNo) {
        this.PayeeAccountNo = payeeAccountNo;
    }

    public void setAliPayTransactionNumber(String transactionCode) {
        AliPayTransactionNumber = transactionCode;
    }

    public void setRechargeCardType(String catType) {
        RechargeCardType = catType;
    }

    public void setQRCodeFilePath(String qrCodeFilePath) {
        this.QRCodeFilePath = qrCodeFilePath;
    }

    /**
     * Accepts null, which sets the field back to being left out of the JSON.
     */
    public void setAccountBookGUID(Integer accountBookGUID) {
        this.AccountBookGUID = accountBookGUID;
    }

    public Integer getAccountBookGUID() {
        return AccountBookGUID;
    }

    public int getDepositType() {
        return DepositType;
    }

    public String getPayerCardNo() {
        return PayerCardNo;
    }

    public void setPayerCardNo(String payerCardNo) {
        PayerCardNo = payerCardNo;
    }

    public String getTransactionNo() {
        return TransactionNo;
    }

    /**
     * TransactionNo and TransNo are separate fields with separate JSON keys, and each has its own
     * setter.
     */
    public void setTransactionNo(String transactionNo) {
        TransactionNo = transactionNo;
    }

    /**
     * The Guid is set only here, since no constructor takes one.
     */
    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getGuid() {
        return Guid;
    }

    /**
     * Writes TransNo only; TransactionNo is left unchanged.
     */
    public void setTransNo(String transNo) {
        TransNo = transNo;
    }
}
