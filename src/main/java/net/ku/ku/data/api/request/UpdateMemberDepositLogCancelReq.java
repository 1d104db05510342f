/*
 * Identifies a deposit record by transaction number and pay way for a Gson request. It offers a
 * short constructor and a full one.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateMemberDepositLogCancelReq {


    @SerializedName("TransactionNumber")
    private String TransactionNumber;

    @SerializedName("Payway")
    private String Payway;

    @SerializedName("TransContent")
    private int TransContent;

    @SerializedName("TransType")
    private int TransType;

    /**
     * With this constructor, TransContent and TransType keep the int default of 0. Because they
     * are primitives, they are still serialized, as 0.
     */
    public UpdateMemberDepositLogCancelReq(String transactionNumber, String payway) {
        TransactionNumber = transactionNumber;
        Payway = payway;
    }

    public UpdateMemberDepositLogCancelReq(String transactionNumber, String payway, int transContent, int transType) {
        TransactionNumber = transactionNumber;
        Payway = payway;
        TransContent = transContent;
        TransType = transType;
    }
}
