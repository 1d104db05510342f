/*
 * Requests a deposit log filtered by one int DepositType, sent with any fields inherited from
 * BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositLogAccountBookReq extends BaseReq {

    public GetMemberDepositLogAccountBookReq( int DepositType) {
        this.DepositType = DepositType;
    }


    @SerializedName("DepositType")
    private int DepositType;


}
