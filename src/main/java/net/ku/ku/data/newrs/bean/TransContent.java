/*
 * Maps one transaction-content record: a TransType code, a TransContent code and one description
 * per locale key.
 */
package net.ku.ku.data.newrs.bean;

import com.google.gson.annotations.SerializedName;

public class TransContent {
    /**
     * These two codes carry no annotation, so their field names are the JSON keys under Gson's
     * default naming, unlike the four annotated description fields.
     */
    private int TransType;
    private int TransContent;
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

    public int getTransContent() {
        return TransContent;
    }

    public void setTransContent(int transContent) {
        this.TransContent = transContent;
    }

    /**
     * Gives the "id-ridDescription" text only.
     */
    public String getDescription() {
        return ID_Description;
    }

    /**
     * Stores into the zh-rCN field, which getDescription does not read.
     */
    public void setCN_Description(String description) {
        this.CN_Description = description;
    }
}
