/*
 * Returns a member's supplementary-registration state as verification flags, a masked phone
 * number, an account name and a status code. The status key here is AdditionalStatus, while the
 * withdrawal reply uses AdditionallyStatus, so the two classes cannot share one mapping. Missing
 * keys leave false, empty strings and status 1.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetRegisterMemberAdditionallyStatusResp {

    @SerializedName("IsRegisteredAdditionally")
    private boolean IsRegisteredAdditionally = false;
    @SerializedName("IsCellPhoneValid")
    private boolean IsCellPhoneValid = false;
    @SerializedName("IsBankAccountIdentityVerify")
    private boolean IsBankAccountIdentityVerify = false;
    @SerializedName("IsIdentityVerifyOverMax")
    private boolean IsIdentityVerifyOverMax = false;
    @SerializedName("IsBankAccountAttribution")
    private boolean IsBankAccountAttribution = false;
    @SerializedName("CellPhone")
    private String CellPhone = "";//手機號碼 (掩碼)
    /**
     * Empty when the key is missing. A JSON null still sets it to null, because Gson writes null
     * into non-primitive fields.
     */
    @SerializedName("AccountName")
    private String AccountName = "";
    //0:尚未設置過、1:已設置、2:超出次數
    @SerializedName("AdditionalStatus")
    private int AdditionalStatus = 1;

    public int getAdditionalStatus() {
        return AdditionalStatus;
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

    public String getAccountName() {
        return AccountName;
    }
}
