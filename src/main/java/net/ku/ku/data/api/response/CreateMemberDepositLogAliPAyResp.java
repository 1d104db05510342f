/*
 * Holds a deposit-creation result as public fields that Gson fills directly. These include
 * transaction and pay numbers, a float amount, and payee and payer account details. There are no
 * accessors.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDepositLogAliPAyResp {

    @SerializedName("TransNo")
    public String transNo;

    @SerializedName("PayNumber")
    public String payNumber;

    @SerializedName("DepositAmount")
    public float depositAmount;

    @SerializedName("PayeeAccountName")
    public String payeeAccountName;

    @SerializedName("PayeeAccountNo")
    public String payeeAccountNo;

    @SerializedName("PayerAccountNo")
    public String payerAccountNo;

    @SerializedName("TransactionNumber")
    public String transactionNumber;
}
