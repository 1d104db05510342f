/*
 * Maps one question-type record from JSON: an ID plus one description per locale key.
 */
package net.ku.ku.data.newrs.bean;

import com.google.gson.annotations.SerializedName;

public class QuestionType {

    @SerializedName("QuestionTypeID")
    private int QuestionTypeID;
    @SerializedName("id-ridDescription")
    private String ID_Description;
    @SerializedName("zh-rCNDescription")
    private String CN_Description;
    @SerializedName("th-rthDescription")
    private String TH_Description;
    @SerializedName("vi-rvnDescription")
    private String VI_Description;

    public int getQuestionTypeID() {
        return QuestionTypeID;
    }

    public void setQuestionTypeID(int questionTypeID) {
        this.QuestionTypeID = questionTypeID;
    }

    /**
     * Reads only the "id-ridDescription" text; no getter exists for the other three locales.
     */
    public String getDescription() {
        return ID_Description;
    }

    /**
     * Fills the zh-rCN field, which getDescription never returns, so setting it does not change
     * what getDescription gives.
     */
    public void setCN_Description(String description) {
        this.CN_Description = description;
    }
}
