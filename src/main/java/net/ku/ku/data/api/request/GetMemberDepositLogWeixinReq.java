/*
 * Has the same single-field body as the account-book deposit log request: one int DepositType plus
 * the inherited BaseReq fields.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositLogWeixinReq extends BaseReq {

    public GetMemberDepositLogWeixinReq(int DepositType) {
        this.DepositType = DepositType;
    }


    @SerializedName("DepositType")
    private int DepositType;


}
