/*
 * Describes a deposit method's bonus: its amount, per-day limits, whether a bonus applies and its
 * level type. Gson fills it through the empty constructor, and the full constructor builds one
 * directly. Both amount getters return formatted strings, each with its own pattern.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MemberGlobalDepositSettingBonusResp {
    @SerializedName("DepositType")
    private int DepositType = 0;//代表該筆資料之充值方式

    @SerializedName("Description")
    private String Description = null;//代表該充值方式之描述

    @SerializedName("BonusAmount")
    private double BonusAmount = 0;//代表該充值方式之優惠金額

    @SerializedName("LimitAmount")
    private BigDecimal LimitAmount = BigDecimal.ZERO;//代表該優惠之單日指定存款最大金額

    @SerializedName("LimitDayCount")
    private int LimitDayCount = 0;//代表該優惠之單日最大限制次數

    @SerializedName("BonusStatus")
    private boolean BonusStatus = false;//代表當前這充值方式是否有優惠

    @SerializedName("BonusLevelType")
    private String BonusLevelType = "";//代表當前這充值方式優惠層級

    public MemberGlobalDepositSettingBonusResp() {
    }

    public MemberGlobalDepositSettingBonusResp(int depositType, String description, double bonusAmount, BigDecimal limitAmount, int limitDayCount, boolean bonusStatus, String bonusLevelType) {
        DepositType = depositType;
        Description = description;
        BonusAmount = bonusAmount;
        LimitAmount = limitAmount;
        LimitDayCount = limitDayCount;
        BonusStatus = bonusStatus;
        BonusLevelType = bonusLevelType;
    }

    public boolean isDepositBonus() {
        return BonusStatus;
    }

    /**
     * Uses a comma as the decimal separator and a dot for groups of three, with at most two
     * decimals rounded half-even. So 1234.5 gives "1.234,5", 12345.678 gives "12.345,68" and 0
     * gives "0".
     */
    public String getBonusAmount() {
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        df = new DecimalFormat("#,##0.##", symbols);
        return df.format(BonusAmount);
    }

    /**
     * Uses the default locale's separators, with no grouping and at most two decimals, so 1234.567
     * gives "1234.57" where the locale uses a dot. LimitAmount must not be null here, because
     * DecimalFormat rejects a null argument.
     */
    public String getLimitAmount() {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(LimitAmount);
    }

    public int getLimitDayCount() {
        return LimitDayCount;
    }

    public int getDepositType() {
        return DepositType;
    }

    public String getDescription() {
        return Description;
    }

    public String getBonusLevelType() {
        // Returns an empty string in place of a null level, which a JSON null or the full
        // constructor can set.
        return BonusLevelType == null ? "" : BonusLevelType;
    }
}
