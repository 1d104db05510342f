/*
 * Sends a Guid, a payee card number and a captcha code together as one Gson body. All three are
 * fixed by the constructor, and the class has no accessors.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * 更新會員銀行資訊 - 銀行卡號
 */
public class UpdateMemberWithdrawalBankInfoPayeeCardNoReq {

    @SerializedName(value = "Guid")
    private String Guid;

    @SerializedName(value = "PayeeCardNo")
    private String PayeeCardNo;

    @SerializedName(value = "CaptchaCode")
    private String CaptchaCode;

    public UpdateMemberWithdrawalBankInfoPayeeCardNoReq(String guid, String payeeCardNo, String captchaCode) {
        Guid = guid;
        PayeeCardNo = payeeCardNo;
        CaptchaCode = captchaCode;
    }
}
