/*
 * Maps one callback-language record from JSON: an ID plus one description per locale key.
 */
package net.ku.ku.data.newrs.bean;

import com.google.gson.annotations.SerializedName;

public class CallbackLanguage {

    @SerializedName("CallbackLanguageID")
    private int CallbackLanguageID;
    @SerializedName("id-ridDescription")
    private String ID_Description;
    @SerializedName("zh-rCNDescription")
    private String CN_Description;
    @SerializedName("th-rthDescription")
    private String TH_Description;
    @SerializedName("vi-rvnDescription")
    private String VI_Description;

    public int getCallbackLanguageID() {
        return CallbackLanguageID;
    }

    public void setCallbackLanguageID(int callbackLanguageID) {
        this.CallbackLanguageID = callbackLanguageID;
    }

    /**
     * Returns only the text read from "id-ridDescription"; the zh-rCN, th-rth and vi-rvn fields
     * have no getter.
     */
    public String getDescription() {
        return ID_Description;
    }

    /**
     * Writes the zh-rCN field, which getDescription does not read, so a value set here is not what
     * getDescription returns.
     */
    public void setCN_Description(String description) {
        this.CN_Description = description;
    }
}
