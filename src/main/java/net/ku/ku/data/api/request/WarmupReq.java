/*
 * Describes a fund transfer for a Gson request by source account ID, destination account ID and
 * amount. All three are fixed by the constructor.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class WarmupReq extends BaseReq {

    @SerializedName("FundTransferOutAccountID")
    private String FundTransferOutAccountID;

    @SerializedName("FundTransferInAccountID")
    private String FundTransferInAccountID;

    /**
     * Whole units only. As a primitive it is always serialized, including when it is 0.
     */
    @SerializedName("FundTransferAmount")
    private int FundTransferAmount;

    public WarmupReq(String fundTransferOutAccountID, String fundTransferInAccountID, int fundTransferAmount) {
        FundTransferOutAccountID = fundTransferOutAccountID;
        FundTransferInAccountID = fundTransferInAccountID;
        FundTransferAmount = fundTransferAmount;
    }
}
