/*
 * Holds a member's cash-flow limits for one deposit type, plus a list of match entries. The
 * amounts arrive as doubles, and the five amount getters floor them into whole-number BigDecimal
 * values. The two Raw getters return the unrounded low and high limits. MatchAmountList starts
 * empty, so a missing key gives an empty list.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MemberCashFlowLimitResp {

    @SerializedName("DepositType")
    private int DepositType = 0;

    @SerializedName("Daylimit")
    private double Daylimit = 0;

    @SerializedName("DayCount")
    private int DayCount = 0;

    @SerializedName("LowlimitAmount")
    private double LowlimitAmount = 0;

    @SerializedName("HighlimitAmount")
    private double HighlimitAmount = 0;

    @SerializedName("LowlimitAmountOtherBank")
    private double LowlimitAmountOtherBank = 0;

    @SerializedName("HighlimitAmountOtherBank")
    private double HighlimitAmountOtherBank = 0;

    @SerializedName("MatchAmountList")
    private List<MatchAccountResp> MatchAmountList = new ArrayList<>();


    public int getDepositType() {
        return DepositType;
    }

    public BigDecimal getDaylimit() {
        // Flooring first makes the double a whole number, so new BigDecimal gives an exact scale-0
        // value. For example, 1999.7 becomes 1999, and -1.5 becomes -2, because floor rounds down,
        // not toward zero.
        return new BigDecimal(Math.floor(Daylimit));//無條件捨去
    }

    public int getDayCount() {
        return DayCount;
    }

    public BigDecimal getLowlimitAmount() {
        return new BigDecimal(Math.floor(LowlimitAmount));//無條件捨去
    }

    public BigDecimal getHighlimitAmount() {
        return new BigDecimal(Math.floor(HighlimitAmount));//無條件捨去
    }

    public BigDecimal getRawLowlimitAmount() {
        // valueOf goes through the double's decimal string, so 1999.7 stays 1999.7 and 100 becomes
        // 100.0 with scale 1, unlike the floored getters.
        return BigDecimal.valueOf(LowlimitAmount);
    }

    public BigDecimal getRawHighlimitAmount() {
        return BigDecimal.valueOf(HighlimitAmount);
    }

    public BigDecimal getLowlimitAmountOtherBank() {
        return new BigDecimal(Math.floor(LowlimitAmountOtherBank));//無條件捨去
    }

    public BigDecimal getHighlimitAmountOtherBank() {
        return new BigDecimal(Math.floor(HighlimitAmountOtherBank));//無條件捨去
    }

    public List<MatchAccountResp> getMatchAmountList() {
        return MatchAmountList;
    }
}
