/*
 * Holds bank account verification settings: two setting strings and two over-limit flags, mapped
 * by Gson and exposed through read-only getters.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetBankAccountVerifySettingResp {

    @SerializedName("BankAccountAttributionSetting")
    private String BankAccountAttributionSetting;

    @SerializedName("BankAccountCheckSetting")
    private String BankAccountCheckSetting;
    @SerializedName("BankAccountAttributionOverLimit")
    private boolean BankAccountAttributionOverLimit;
    @SerializedName("BankAccountCheckOverLimit")
    private boolean BankAccountCheckOverLimit;

    {
        // The setting strings start as null, so a missing key reads as null rather than empty, and
        // callers must check for null. The two flags read as false when absent.
        BankAccountAttributionSetting =  null;
        BankAccountCheckSetting = null;
    }

    public String getBankAccountAttributionSetting() {
        return BankAccountAttributionSetting;
    }

    public String getBankAccountCheckSetting() {
        return BankAccountCheckSetting;
    }

    public boolean isBankAccountAttributionOverLimit() {
        return BankAccountAttributionOverLimit;
    }

    public boolean isBankAccountCheckOverLimit() {
        return BankAccountCheckOverLimit;
    }
}
