/*
 * Holds the member-center switch state the server returns: a string flag, five boolean checks, a
 * cell phone value and an integer status. Each field is bound to its JSON key by Gson's
 * SerializedName and is read back through getters only. The no-argument constructor sets every
 * field to a default, so a key absent from the response leaves "" for the strings, false for the
 * booleans and 1 for the status.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberCenterSwitchResp {
    @SerializedName("IsMemberCenter")
    private String IsMemberCenter;
    @SerializedName("IsRegisteredAdditionally")
    private boolean IsRegisteredAdditionally;
    @SerializedName("IsCellPhoneValid")
    private boolean IsCellPhoneValid;
    @SerializedName("IsBankAccountIdentityVerify")
    private boolean IsBankAccountIdentityVerify;
    @SerializedName("IsIdentityVerifyOverMax")
    private boolean IsIdentityVerifyOverMax;
    @SerializedName("IsBankAccountAttribution")
    private boolean IsBankAccountAttribution;
    @SerializedName("CellPhone")
    private String CellPhone;
    @SerializedName("AdditionallyStatus")
    private int AdditionallyStatus;

    /**
     * Gson calls a constructor without arguments when one exists, so these defaults survive for
     * any key the JSON omits; note the status default is 1, not 0.
     */
    public GetMemberCenterSwitchResp() {
        IsMemberCenter = "";
        IsRegisteredAdditionally = false;
        IsCellPhoneValid = false;
        IsBankAccountIdentityVerify = false;
        IsIdentityVerifyOverMax = false;
        IsBankAccountAttribution = false;
        CellPhone = "";
        AdditionallyStatus = 1;
    }

    public String getIsMemberCenter() {
        return IsMemberCenter;
    }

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
