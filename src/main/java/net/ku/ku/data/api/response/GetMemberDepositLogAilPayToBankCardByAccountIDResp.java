/*
 * Holds the amount, a Base64 QR code string, and transaction and pay numbers for an
 * Alipay-to-bank-card deposit; the constructor stores all four and the getters read them back.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositLogAilPayToBankCardByAccountIDResp {

    @SerializedName("DepositAmount")
    private float DepositAmount;

    @SerializedName("QRCodeBase64Str")
    private String QRCodeBase64Str;

    @SerializedName("TransactionNumber")
    private String TransactionNumber;

    @SerializedName("PayNumber")
    private String PayNumber;

    /**
     * This is the only constructor and it takes arguments, so when Gson builds the object from
     * JSON it allocates it without running this code and sets the fields straight from the keys.
     */
    public GetMemberDepositLogAilPayToBankCardByAccountIDResp(
            float depositAmount,
            String qrCodeBase64Str,
            String transactionNumber,
            String payNumber
    ) {
        DepositAmount = depositAmount;
        QRCodeBase64Str = qrCodeBase64Str;
        TransactionNumber = transactionNumber;
        PayNumber = payNumber;
    }

    public float getDepositAmount() {
        return DepositAmount;
    }

    public String getQRCodeBase64Str() {
        return QRCodeBase64Str;
    }

    public String getTransactionNumber() {
        return TransactionNumber;
    }

    public String getPayNumber() {
        return PayNumber;
    }
}
