/*
 * Holds a per-bank setting in public fields that Gson fills: the bank code, the maximum length,
 * the list of allowed lengths and an alert message.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 取得各銀行帳號長度設定值
 */
public class GetBankAccountLengthSettingResp {
    @SerializedName("BankCode")
    public String bankCode;
    @SerializedName("BankAccountMaxLength")
    public int bankAccountMaxLength;
    @SerializedName("BankAccountLengthList")
    public List<Integer> bankAccountLengthList;
    @SerializedName("AlertMessage")
    public String alertMessage;
}
