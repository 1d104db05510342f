/*
 * Request body with one withdrawal amount held as a long, sent under WithdrawalAmount and set only
 * by the constructor.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckSurchargeAndIsOverWithdrawalAmountReq {
     @SerializedName("WithdrawalAmount")
    private long WithdrawalAmount;

    public CheckSurchargeAndIsOverWithdrawalAmountReq( long withdrawalAmount){
        this.WithdrawalAmount =withdrawalAmount;
    }
}
