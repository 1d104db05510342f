/*
 * Maps one transaction-type record: a TransType code and one description per locale key.
 */
package net.ku.ku.data.newrs.bean;

import com.google.gson.annotations.SerializedName;

public class TransType {
    /**
     * Unannotated, so under Gson's default naming the key is "TransType" itself.
     */
    private int TransType;
    @SerializedName("id-ridDescription")
    private String ID_Description;
    @SerializedName("zh-rCNDescription")
    private String CN_Description;
    @SerializedName("th-rthDescription")
    private String TH_Description;
    @SerializedName("vi-rvnDescription")
    private String VI_Description;

    public int getTransType() {
        return TransType;
    }

    public void setTransType(int transType) {
        this.TransType = transType;
    }

    /**
     * Returns the "id-ridDescription" text; setCN_Description writes a different field that this
     * getter ignores.
     */
    public String getDescription() {
        return ID_Description;
    }

    public void setCN_Description(String description) {
        this.CN_Description = description;
    }
}
