/*
 * Holds one fund-transfer account entry, an ID, an account name and a nickname with getters and
 * setters, and extends DataListResp with itself as the type argument.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberFundTransferAccountListByAccountIDResp extends DataListResp<GetMemberFundTransferAccountListByAccountIDResp> {
    /**
     * The Java name drops the underscore of "AccountID_F"; with no constructor, a missing key
     * leaves this and the other strings null.
     */
    @SerializedName("AccountID_F")
    private String AccountIDF;
    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("NickName")
    private String NickName;

    public String getAccountIDF() {
        return AccountIDF;
    }

    public void setAccountIDF(String accountIDF) {
        AccountIDF = accountIDF;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
