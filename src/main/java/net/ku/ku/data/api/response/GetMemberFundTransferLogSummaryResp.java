/*
 * Holds four fund-transfer totals as doubles, weekly and all-time values for transfer-out and
 * turnover, bound by Gson and read through getters. The class extends DataListResp with itself as
 * the type argument.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberFundTransferLogSummaryResp extends DataListResp<GetMemberFundTransferLogSummaryResp> {
    /**
     * No constructor sets these, so a missing key reads back as 0.0, which a getter cannot tell
     * apart from a real zero.
     */
    @SerializedName("FundTransferTurnover_Week")
    private double FundTransferTurnover_Week;
    @SerializedName("FundTransferOut_Week")
    private double FundTransferOut_Week;
    @SerializedName("FundTransferOut_Total")
    private double FundTransferOut_Total;
    @SerializedName("FundTransferTurnover_Total")
    private double FundTransferTurnover_Total;

    public double getFundTransferOut_Week() {
        return FundTransferOut_Week;
    }

    public double getFundTransferTurnover_Week() {
        return FundTransferTurnover_Week;
    }

    public double getFundTransferOut_Total() {
        return FundTransferOut_Total;
    }

    public double getFundTransferTurnover_Total() {
        return FundTransferTurnover_Total;
    }

}
