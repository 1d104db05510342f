/*
 * Holds the server's answer on whether a member may withdraw and which account checks are still
 * pending. Gson fills the fields, and any missing key keeps its starting value: flags stay false
 * and strings stay empty. A JSON null still replaces a string default with null. Each getter
 * returns one stored value, and nothing here combines them.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberWithdrawalSwitchResp {
    @SerializedName("IsRegisteredAdditionally")
    private boolean IsRegisteredAdditionally = false;
    @SerializedName("IsCellPhoneValid")
    private boolean IsCellPhoneValid = false;
    @SerializedName("IsBankAccountIdentityVerify")
    private boolean IsBankAccountIdentityVerify = false;
    @SerializedName("IsIdentityVerifyOverMax")
    private boolean IsIdentityVerifyOverMax = false;
    /**
     * IsWithdrawal and IsWithdrawal_P arrive as strings, not booleans, so callers compare text,
     * and nothing here checks which values come in.
     */
    @SerializedName("IsWithdrawal")
    private String IsWithdrawal = "";
    @SerializedName("IsWithdrawal_P")
    private String IsWithdrawal_P = "";
    @SerializedName("TipString")
    private String TipString = "";
    @SerializedName("IsBankAccountAttribution")
    private boolean IsBankAccountAttribution = false;
    @SerializedName("CellPhone")
    private String CellPhone = "";//手機號碼 (掩碼)
    //0:尚未設置過、1:已設置、2:超出次數
    @SerializedName("AdditionallyStatus")
    private int AdditionallyStatus = 1;

    public boolean isRegisteredAdditionally() {
        return IsRegisteredAdditionally;
    }

    public boolean isCellPhoneValid() {
        return IsCellPhoneValid;
    }

    public boolean isBankAccountIdentityVerify() {
        return IsBankAccountIdentityVerify;
    }

    public boolean isIdentityVerifyOverMax() {
        return IsIdentityVerifyOverMax;
    }

    public String getIsWithdrawal() {
        return IsWithdrawal;
    }

    public String getIsWithdrawal_P() {
        return IsWithdrawal_P;
    }

    public String getTipString() {
        return TipString;
    }

    public boolean isBankAccountAttribution() {
        return IsBankAccountAttribution;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public int getAdditionallyStatus() {
        return AdditionallyStatus;
    }
}
