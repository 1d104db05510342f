/*
 * Public fields that Gson fills from the AliPayAccountNo and LastDepositSuccessUseTime keys, with
 * no constructor defaults.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberDWAliPayInfoByAccountIDResp {

    @SerializedName("AliPayAccountNo")
    public String aliPayAccountNo;

    @SerializedName("LastDepositSuccessUseTime")
    public String lastDepositSuccessUseTime;

}
