/*
 * Request body filled field by field through setters: email, verify usage, send time, cell phone
 * and IdyKey, plus the inherited language code; only IdyKey can be read back.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckCellPhoneIsVerifiedOrOverLimitReq extends BaseReq {

    @SerializedName("EMail")
    private String EMail;
    /**
     * A boxed Integer, so it stays null until setVerifyUsage is called, and with Gson's default
     * settings a null field is left out of the JSON.
     */
    @SerializedName("VerifyUsage")
    private Integer VerifyUsage;
    @SerializedName("SendTime")
    private String SendTime;
    @SerializedName("CellPhone")
    private String CellPhone;
    /**
     * The JSON key is IdyKey, while the Java field starts with a lowercase letter.
     */
    @SerializedName("IdyKey")
    private String idyKey;

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public void setVerifyUsage(int verifyUsage) {
        VerifyUsage = verifyUsage;
    }

    public void setIdyKey(String idyKey) {
        this.idyKey = idyKey;
    }

    public String getIdyKey() {
        return idyKey;
    }
}
