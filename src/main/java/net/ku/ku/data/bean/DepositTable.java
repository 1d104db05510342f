/*
 * Gson maps bonus settings into these fields: whether a deposit bonus applies, a bonus amount, a
 * limit amount and a day count. The ByOri getters return the raw numbers, while getBonusAmount and
 * getLimitAmount return them as formatted text.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DepositTable {
    @SerializedName("IsDepositBonus")
    private boolean IsDepositBonus = false;

    @SerializedName("BonusAmount")
    private double BonusAmount = 0;

    @SerializedName("LimitAmount")
    private BigDecimal LimitAmount = BigDecimal.ZERO;

    @SerializedName("LimitDayCount")
    private int LimitDayCount = 0;


    public boolean isDepositBonus() {
        return IsDepositBonus;
    }

    public double getBonusAmountByOri() {
        return BonusAmount;
    }

    public BigDecimal getLimitAmountByOri() {
        return LimitAmount;
    }

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 10.0 gives "10"
     * and 3.456 gives "3.46"; the decimal symbol follows the default locale.
     */
    public String getBonusAmount() {
        return new DecimalFormat("#.##").format(BonusAmount);
    }

    public String getLimitAmount() {
        return new DecimalFormat("#.##").format(LimitAmount);
    }

    public int getLimitDayCount() {
        return LimitDayCount;
    }
}
