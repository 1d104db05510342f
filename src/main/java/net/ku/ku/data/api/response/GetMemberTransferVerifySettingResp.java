package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the FundTransferVerify setting as an int and extends DataResp with itself as the type
 * argument.
 */
public class GetMemberTransferVerifySettingResp extends DataResp<GetMemberTransferVerifySettingResp> {
    @SerializedName("FundTransferVerify")
    private int FundTransferVerify;

    /**
     * Gson runs this constructor first, so a missing key leaves -1 rather than 0.
     */
    public GetMemberTransferVerifySettingResp() {
        FundTransferVerify = -1;
    }

    public int getFundTransferVerify() {
        return FundTransferVerify;
    }

}
