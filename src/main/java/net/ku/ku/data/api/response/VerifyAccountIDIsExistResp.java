/*
 * Gson model for an account-ID availability check, holding a list of account strings, whether the
 * ID can be used and whether an IP limit was exceeded.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerifyAccountIDIsExistResp extends DataResp<VerifyAccountIDIsExistResp> {

    @SerializedName("AccountList")
    private List<String> AccountList;
    @SerializedName("CanUse")
    private boolean CanUse;
    @SerializedName("IsOverIpLimit")
    private boolean IsOverIpLimit;

    public List<String> getAccountList() {
        return AccountList;
    }

    public void setAccountList(List<String> accountList) {
        AccountList = accountList;
    }

    public boolean isCanUse() {
        return CanUse;
    }

    public void setCanUse(boolean canUse) {
        CanUse = canUse;
    }

    /**
     * Has no setter, so this flag is set only when Gson parses the reply and is false when the key
     * is absent.
     */
    public boolean isOverIpLimit() {
        return IsOverIpLimit;
    }
}
