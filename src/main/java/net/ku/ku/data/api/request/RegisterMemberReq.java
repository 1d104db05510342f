/*
 * Holds the fields for a new member registration, each written by Gson under a fixed JSON key,
 * with plain getters and setters and no constructor logic. Every field starts null and is filled
 * by setters, and under Gson's default settings fields left null are omitted. Change records use
 * the nested ModifyContent class here, not the top-level class of the same name.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.ku.ku.value.MaskTag;

@MaskTag
public class RegisterMemberReq extends BaseReq {

    @SerializedName("AccountID")
    private String AccountID;
    @SerializedName("NickName")
    private String NickName;
    @SerializedName("PWD")
    @MaskTag
    private String PWD;
    @SerializedName("CellPhone")
    private String CellPhone;
    /**
     * Typed as a String, not a boolean, so whatever text the caller sets is sent unchanged.
     */
    @SerializedName("IsReceiveSMS")
    private String IsReceiveSMS;
    @SerializedName("AgencyURL")
    private String AgencyURL;
    @SerializedName("LocalStorgeCookie")
    private String LocalStorgeCookie;
    @SerializedName("FingerIDX")
    private String FingerIDX;
    @SerializedName("ScreenResolution")
    private String ScreenResolution;
    /**
     * Inside this class the name ModifyContent resolves to the nested class below, which shadows
     * the top-level ModifyContent in the same package. A list of the Builder's records will not
     * compile here.
     */
    @SerializedName("ModifyContent")
    private List<ModifyContent> ModifyContent;

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPWD() {
        return PWD;
    }

    /**
     * Stores the password as given; nothing here encodes it.
     */
    public void setPWD(String PWD) {
        this.PWD = PWD;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public String getIsReceiveSMS() {
        return IsReceiveSMS;
    }

    public void setIsReceiveSMS(String isReceiveSMS) {
        IsReceiveSMS = isReceiveSMS;
    }

    public String getAgencyURL() {
        return AgencyURL;
    }

    public void setAgencyURL(String agencyURL) {
        AgencyURL = agencyURL;
    }

    public String getLocalStorgeCookie() {
        return LocalStorgeCookie;
    }

    public void setLocalStorgeCookie(String localStorgeCookie) {
        LocalStorgeCookie = localStorgeCookie;
    }

    public String getFingerIDX() {
        return FingerIDX;
    }

    public void setFingerIDX(String fingerIDX) {
        FingerIDX = fingerIDX;
    }

    public String getScreenResolution() {
        return ScreenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        ScreenResolution = screenResolution;
    }

    public java.util.List<ModifyContent> getModifyContent() {
        return ModifyContent;
    }

    public void setModifyContent(java.util.List<ModifyContent> modifyContent) {
        ModifyContent = modifyContent;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing RegisterMemberReq and is
     * created as req.new ModifyContent(). Its setters return void and cannot be chained, unlike
     * the top-level ModifyContent.
     */
    public class ModifyContent {
        @SerializedName("AfterName")
        private String AfterName;
        @SerializedName("AfterValue")
        private String AfterValue;
        @SerializedName("BeforeName")
        private String BeforeName;
        @SerializedName("BeforeValue")
        private String BeforeValue;
        @SerializedName("FieldDisplayName")
        private String FieldDisplayName;
        @SerializedName("FieldName")
        private String FieldName;

        /**
         * There are no getters, so these values are read back only through serialization.
         */
        public void setAfterName(String afterName) {
            AfterName = afterName;
        }

        public void setAfterValue(String afterValue) {
            AfterValue = afterValue;
        }

        public void setBeforeName(String beforeName) {
            BeforeName = beforeName;
        }

        public void setBeforeValue(String beforeValue) {
            BeforeValue = beforeValue;
        }

        public void setFieldDisplayName(String fieldDisplayName) {
            FieldDisplayName = fieldDisplayName;
        }

        public void setFieldName(String fieldName) {
            FieldName = fieldName;
        }
    }

}
