/*
 * Wraps one withdrawal password string as a Gson body. The class and the field both carry
 * @MaskTag, and the setter lets the same instance take a new value.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

/**
 * 驗證提款密碼
 */
@MaskTag
public class VerifyWithdrawPwdReq extends BaseReq {

    @MaskTag
    @SerializedName("WithdrawalPWD")
    private String WithdrawalPWD;

    public VerifyWithdrawPwdReq(String withdrawalPWD) {
        WithdrawalPWD = withdrawalPWD;
    }

    public void setWithdrawalPWD(String withdrawalPWD) {
        this.WithdrawalPWD = withdrawalPWD;
    }

    public String getWithdrawalPWD() {
        return WithdrawalPWD;
    }
}
