/*
 * Alipay deposit body with deposit type fixed at 5 and location at an empty string, both private
 * and without setters; callers assign the amount, payee and payer account numbers and transaction
 * number directly. It sends no language code.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDepositLogAliPayReq {

    @SerializedName("DepositType")
    private int depositType = 5;
    @SerializedName("TransLocation")
    private String transLocation = "";

    @SerializedName("DepositAmount")
    public float depositAmount;
    @SerializedName("PayeeAccountNo")
    public String payeeAccountNo;
    @SerializedName("AliPayTransactionNumber")
    public String aliPayTransactionNumber;
    @SerializedName("PayerAccountNo")
    public String payerAccountNo;
}
