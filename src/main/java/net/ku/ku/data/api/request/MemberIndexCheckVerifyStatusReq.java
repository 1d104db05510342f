/*
 * Asks for an account's verify status for one int verify type; both values are fixed in the
 * constructor and readable through getters, and any inherited BaseReq fields are sent too.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class MemberIndexCheckVerifyStatusReq extends BaseReq {

    public MemberIndexCheckVerifyStatusReq(String accountId, int verifyType) {
        this.AccountID = accountId;
        this.VerifyType = verifyType;
    }

    @SerializedName("AccountID")
    private String AccountID;
    @SerializedName("VerifyType")
    private int VerifyType;

    public String getAccountID() {
        return AccountID;
    }

    public int getVerifyType() {
        return VerifyType;
    }
}
