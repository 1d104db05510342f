/*
 * Wraps one whole-number withdrawal amount, written as WithdrawalAmount, for a surcharge query.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class QueryWithdrawalSurchargeReq {
    @SerializedName("WithdrawalAmount")
    private long WithdrawalAmount;

    public QueryWithdrawalSurchargeReq(long withdrawalAmount) {
        this.WithdrawalAmount = withdrawalAmount;
    }
}
