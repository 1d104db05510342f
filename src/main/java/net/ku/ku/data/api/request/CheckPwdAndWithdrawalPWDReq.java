/*
 * Request body that sends only a withdrawal password under the key WithdrawPWD, set once by the
 * constructor.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckPwdAndWithdrawalPWDReq {
    @SerializedName("WithdrawPWD")
    private String WithdrawPWD;

    public CheckPwdAndWithdrawalPWDReq(String withdrawPWD) {
        this.WithdrawPWD = withdrawPWD;
    }
}
