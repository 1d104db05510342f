/*
 * Holds an account name and a withdrawal secret-code flag, both strings defaulting to "" through
 * the no-argument constructor Gson calls; the flag stays text and is never parsed here.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberIsUseWithdrawalPWDResp {
    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("IsUseWithdrawalSecretCode")
    private String IsUseWithdrawalSecretCode;

    public GetMemberIsUseWithdrawalPWDResp() {
        AccountName = "";
        IsUseWithdrawalSecretCode = "";
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getIsUseWithdrawalSecretCode() {
        return IsUseWithdrawalSecretCode;
    }
}
