/*
 * Read-only record of one account-book deposit, with its fields mapped by Gson from their JSON
 * keys. It holds transaction and pay numbers, an amount, payee bank details, an email with a
 * display flag, a GUID, a QR code path and a deposit type.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositLogAccountBookResp {
    @SerializedName("TransactionNumber")
    private String TransactionNumber;
    @SerializedName("PayNumber")
    private String PayNumber;
    /**
     * A float keeps about seven significant decimal digits, so an amount such as 12345678.9 reads
     * back rounded.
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
    @SerializedName("AccountBookEMail")
    private String AccountBookEMail;
    @SerializedName("IsDisplayEmail")
    private boolean IsDisplayEmail;
    /**
     * AccountBookGUID is an int, so the JSON value must be a number, or a numeric string, that
     * fits in an int; anything else makes Gson fail the whole parse.
     */
    @SerializedName("AccountBookGUID")
    private int AccountBookGUID;
    @SerializedName("QRCodeFilePath")
    private String QRCodeFilePath;
    @SerializedName("DepositType")
    private int DepositType;


    /**
     * This empty constructor sets nothing, so a key missing from the JSON leaves its field at the
     * Java default: null for the strings, 0 for the numbers and false for IsDisplayEmail.
     */
    public GetMemberDepositLogAccountBookResp() {
    }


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

    public String getAccountBookEMail() {
        return AccountBookEMail;
    }

    public boolean isDisplayEmail() {
        return IsDisplayEmail;
    }

    public int getAccountBookGUID() {
        return AccountBookGUID;
    }

    public String getQRCodeFilePath() {
        return QRCodeFilePath;
    }

    public int getDepositType() {
        return DepositType;
    }
}
