/*
 * Read-only record of one Weixin deposit log entry. Gson maps each field from its JSON key:
 * transaction and pay numbers, an amount, payee bank details, a payer account number, a transfer
 * number and a QR code path.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Gson uses Java's implicit empty one and every missing key leaves
 * its field null, or 0 for the amount.
 */
public class GetMemberDepositLogWeixinResp {

    @SerializedName("TransactionNumber")
    private String TransactionNumber;

    @SerializedName("PayNumber")
    private String PayNumber;

    /**
     * A float keeps about seven significant decimal digits, so larger or finer amounts read back
     * rounded.
     */
    @SerializedName("DepositAmount")
    private float DepositAmount;

    @SerializedName("PayeeBankCodeID")
    private String PayeeBankCodeID;

    @SerializedName("PayeeBankBranchID")
    private String PayeeBankBranchID;

    @SerializedName("PayeeAccountName")
    private String PayeeAccountName;

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;

    @SerializedName("PayerAccountNo")
    private String PayerAccountNo;

    @SerializedName("TransNo")
    private String TransNo;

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

    public String getPayeeBankCodeID() {
        return PayeeBankCodeID;
    }

    public String getPayeeBankBranchID() {
        return PayeeBankBranchID;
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

    public String getQRCodeFilePath() {
        return QRCodeFilePath;
    }
}
