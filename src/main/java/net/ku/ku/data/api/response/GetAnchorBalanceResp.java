/*
 * Holds a balance as a double that defaults to 0 when absent, and returns it floored as a
 * BigDecimal or a string.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GetAnchorBalanceResp {

    @SerializedName("AnchorBalanceAmount")
    private double AnchorBalanceAmount;

    {
        AnchorBalanceAmount = 0.00;
    }

    public BigDecimal getAnchorBalanceAmount() {
        // Math.floor rounds toward negative infinity, so 12.9 gives 12 and -1.2 gives -2, and the
        // string getter then prints "12".
        double amt = Math.floor(AnchorBalanceAmount);
        return new BigDecimal(amt);
    }


    public String getAnchorBalanceAmountStr() {
        return getAnchorBalanceAmount().toString();
    }
}
