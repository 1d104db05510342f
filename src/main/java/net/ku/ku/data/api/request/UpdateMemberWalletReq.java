/*
 * Wraps a single transaction number as a Gson request body. The constructor sets it once, and the
 * getter reads it back.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateMemberWalletReq extends BaseReq {

    @SerializedName("TransactionNumber")
    private String TransactionNumber;

    public UpdateMemberWalletReq(String transactionNumber) {
        TransactionNumber = transactionNumber;
    }

    public String getTransactionNumber() {
        return TransactionNumber;
    }
}
