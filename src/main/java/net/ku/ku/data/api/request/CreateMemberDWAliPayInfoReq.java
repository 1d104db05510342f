/*
 * Request body whose public fields callers assign directly: account ID, creator, Alipay account
 * number, captcha code and creation program, plus the inherited language code.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMemberDWAliPayInfoReq extends BaseReq {
    @SerializedName("AccountID")
    public String accountID;
    @SerializedName("Creator")
    public String creator;
    @SerializedName("AliPayAccountNo")
    public String aliPayAccountNo;
    @SerializedName("CaptchaCode")
    public String captchaCode;
    @SerializedName("CreateProg")
    public String createProg;


}
