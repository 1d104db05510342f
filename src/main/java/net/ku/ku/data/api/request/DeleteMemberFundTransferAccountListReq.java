/*
 * Wraps one account id for a delete request; note that the JSON key is AccountID_D even though the
 * field and getter are named AccountID.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class DeleteMemberFundTransferAccountListReq {

    public DeleteMemberFundTransferAccountListReq (String AccountID){
        this.AccountID = AccountID;
    }


    @SerializedName("AccountID_D")
    private String AccountID;

    public String getAccountID() {
        return AccountID;
    }
}
