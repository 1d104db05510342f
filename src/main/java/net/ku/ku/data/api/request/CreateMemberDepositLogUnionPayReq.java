/*
 * Request body with only an integer deposit amount, set after construction; it sends no language
 * code.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDepositLogUnionPayReq {
    @SerializedName("DepositAmount")
    private int DepositAmount;

    public void setDepositAmount(int depositAmount) {
        this.DepositAmount = depositAmount;
    }
}
