/*
 * Holds the checks the server returns before a deposit: registration, phone validity,
 * identity-verify limit, two can-deposit strings, a tip text, bank-account identity and
 * attribution flags, the phone and a status. The no-argument constructor sets defaults that Gson
 * keeps for missing keys. Only IsRegisteredAdditionally can be changed after parsing, through its
 * setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberInfoByDepositVerifyResp {
    @SerializedName("IsRegisteredAdditionally")
    private boolean IsRegisteredAdditionally;
    @SerializedName("IsCellPhoneValid")
    private boolean IsCellPhoneValid;
    @SerializedName("IsIdentityVerifyOverMax")
    private boolean IsIdentityVerifyOverMax;
    /**
     * CanDeposit and CanDepositP are strings, not booleans, so callers compare their text; both
     * default to "".
     */
    @SerializedName("CanDeposit")
    private String CanDeposit;
    @SerializedName("CanDepositP")
    private String CanDepositP;
    @SerializedName("DepositTipString")
    private String DepositTipString;
    @SerializedName("IsBankAccountIdentityVerify")
    private boolean IsBankAccountIdentityVerify;
    @SerializedName("IsBankAccountAttribution")
    private boolean IsBankAccountAttribution;
    @SerializedName("CellPhone")
    private String CellPhone;
    @SerializedName("AdditionallyStatus")
    private int AdditionallyStatus;

    public GetMemberInfoByDepositVerifyResp() {
        IsRegisteredAdditionally = false;
        IsCellPhoneValid = false;
        IsIdentityVerifyOverMax = false;
        CanDeposit = "";
        CanDepositP = "";
        DepositTipString = "";
        IsBankAccountIdentityVerify = false;
        IsBankAccountAttribution = false;
        CellPhone = "";
        // A missing AdditionallyStatus reads as 1, not 0, the same default
        // GetMemberCenterSwitchResp uses.
        AdditionallyStatus = 1;
    }

    public boolean isRegisteredAdditionally() {
        return IsRegisteredAdditionally;
    }

    /**
     * The only setter in the class; it overwrites whatever value was parsed for the registration
     * flag.
     */
    public void setRegisteredAdditionally(boolean registeredAdditionally) {
        IsRegisteredAdditionally = registeredAdditionally;
    }

    public boolean isCellPhoneValid() {
        return IsCellPhoneValid;
    }

    public boolean isIdentityVerifyOverMax() {
        return IsIdentityVerifyOverMax;
    }

    public String getCanDeposit() {
        return CanDeposit;
    }

    public String getCanDepositP() {
        return CanDepositP;
    }

    public String getDepositTipString() {
        return DepositTipString;
    }

    public boolean isBankAccountIdentityVerify() {
        return IsBankAccountIdentityVerify;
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
