/*
 * Request body with a transfer-in account ID and a nickname, both fixed at construction since
 * there are no setters; the constructor takes the ID first and the nickname second.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckMemberFundTransferAccountReq extends BaseReq {
    @SerializedName("NickName")
    private String NickName;
    @SerializedName("TransferInAccountID")
    private String TransferInAccountID;

    public CheckMemberFundTransferAccountReq(String transferInAccountID, String nickName){
        this.TransferInAccountID=transferInAccountID;
        this.NickName=nickName;
    }
}
