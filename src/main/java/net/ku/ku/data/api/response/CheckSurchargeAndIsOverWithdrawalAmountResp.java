/*
 * Holds a withdrawal check response: a status, a message, and balance and surcharge amounts parsed
 * as Double. The getters round these amounts to whole numbers and return them as BigDecimal.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class CheckSurchargeAndIsOverWithdrawalAmountResp {
    @SerializedName("Status")
    private int Status;
    @SerializedName("BalanceAmount")
    private Double BalanceAmount;
    @SerializedName("Surcharge")
    private Double Surcharge;
    @SerializedName("Message")
    private String Message;

    public int getStatus() {
        return Status;
    }

    public BigDecimal getBalanceAmount() {
        // Math.round rounds half up to a long, so 12.5 becomes 13 and 12.4 becomes 12, and the
        // result has no fraction.
        long newAmount = Math.round(BalanceAmount);
        return new BigDecimal(newAmount);
    }

    public BigDecimal getSurcharge() {
        long surcharge = Math.round(Surcharge);
        return new BigDecimal(surcharge);
    }

    public String getMessage() {
        return Message;
    }
}
