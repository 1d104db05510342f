/*
 * Bundles an account id, a deposit type and a bank code for one lookup, serialized by Gson under
 * the same key names.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetATMCardInfoByAccountIDReq {

    //帳號
    @SerializedName("AccountID")
    private String AccountID;
    //存款方式
    @SerializedName("DepositType")
    private Integer DepositType;
    //銀行代號
    @SerializedName("BankCodeID")
    private String BankCodeID;


    /**
     * DepositType is a boxed Integer, so a null argument is kept and, under Gson's default
     * settings, left out of the JSON.
     */
    public GetATMCardInfoByAccountIDReq(String accountId,Integer depositType,String bankcode) {
        this.AccountID = accountId;
        this.DepositType = depositType;
        this.BankCodeID = bankcode;
    }

    public String getBankCodeID() {
        return BankCodeID;
    }
}
