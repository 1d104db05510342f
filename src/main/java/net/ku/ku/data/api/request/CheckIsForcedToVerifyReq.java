/*
 * Request body with an account name and a withdrawal password, built either directly or through
 * the nested Builder, plus the inherited language code.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckIsForcedToVerifyReq extends BaseReq {
    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("WithdrawPWD")
    private String WithdrawPWD;


    /**
     * The second argument is stored as WithdrawPWD and sent under that key.
     */
    public CheckIsForcedToVerifyReq(String accountName, String passWord) {
        this.AccountName = accountName;
        this.WithdrawPWD = passWord;
    }

    /**
     * The Builder takes the two values in any order and passes them to the constructor only in
     * createCheckIsForcedToVerifyReq; a value that was never set is passed as null.
     */
    public static class Builder {
        private String accountName;
        private String withdrawPWD;

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder setWithdrawPWD(String pwd) {
            this.withdrawPWD = pwd;
            return this;

        }

        public CheckIsForcedToVerifyReq createCheckIsForcedToVerifyReq() {
            return new CheckIsForcedToVerifyReq(accountName, withdrawPWD);
        }
    }
}
