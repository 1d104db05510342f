/*
 * Holds a deposit-creation result mapped by Gson: transaction and pay numbers, the deposit amount,
 * payee and payer account details, the payee bank and branch IDs, and a QR code file path. Each of
 * these is read through a getter, and no setters exist, so values stay as parsed.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDepositLogResp {

    @SerializedName("TransactionNumber")
    private String TransactionNumber;

    @SerializedName("AccountBookGUID")
    private int AccountBookGUID;

    @SerializedName("PayNumber")
    private String PayNumber;

    /**
     * Held as a float, so an amount such as 100.5 is stored exactly, but values needing more than
     * about seven significant digits are rounded to float precision.
     */
    @SerializedName("DepositAmount")
    private float DepositAmount;

    @SerializedName("PayeeAccountName")
    private String PayeeAccountName;

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;

    @SerializedName("PayerAccountNo")
    private String PayerAccountNo;

    /**
     * TransNo and TransactionNumber are separate keys and are exposed through separate getters.
     */
    @SerializedName("TransNo")
    private String TransNo;

    @SerializedName("AccountBookEMail")
    private String AccountBookEMail;

    @SerializedName("IsDisplayEmail")
    private boolean IsDisplayEmail;

    @SerializedName("PayeeBankCodeID")
    private String PayeeBankCodeID;

    @SerializedName("PayeeBankBranchID")
    private String PayeeBankBranchID;

    @SerializedName("QRCodeFilePath")
    private String QRCodeFilePath;

    public String getTransactionNumber() {
        return TransactionNumber;
    }

    public String getPayNumber() {
        return PayNumber;
    }

    public float getDepositAmount() {
        return DepositAmount;
    }

    public String getPayeeAccountName() {
        return PayeeAccountName;
    }

    public String getPayeeAccountNo() {
        return PayeeAccountNo;
    }

    public String getPayerAccountNo() {
        return PayerAccountNo;
    }

    public String getTransNo() {
        return TransNo;
    }

    public String getPayeeBankCodeID() {
        return PayeeBankCodeID;
    }

    public String getPayeeBankBranchID() {
        return PayeeBankBranchID;
    }

    public String getQRCodeFilePath() {
        return QRCodeFilePath;
    }
}
