/*
 * Request object with the same six JSON keys as ModifyContent, but it extends BaseReq and exposes
 * plain getters and void setters instead of chainable ones. Lists of it are passed into
 * RegisterMemberAdditionallyReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class ModifyContentReq extends BaseReq {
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
     * The only constructor takes all six values, after-side first. There is no no-argument
     * constructor, so each instance starts with every field set unless a null is passed.
     */
    public ModifyContentReq(String afterName, String afterValue, String beforeName, String beforeValue, String fieldDisplayName, String fieldName) {
        AfterName = afterName;
        AfterValue = afterValue;
        BeforeName = beforeName;
        BeforeValue = beforeValue;
        FieldDisplayName = fieldDisplayName;
        FieldName = fieldName;
    }

    public String getAfterName() {
        return AfterName;
    }

    /**
     * These setters return void, so unlike ModifyContent they cannot be chained.
     */
    public void setAfterName(String afterName) {
        AfterName = afterName;
    }

    public String getAfterValue() {
        return AfterValue;
    }

    public void setAfterValue(String afterValue) {
        AfterValue = afterValue;
    }

    public String getBeforeName() {
        return BeforeName;
    }

    public void setBeforeName(String beforeName) {
        BeforeName = beforeName;
    }

    public String getBeforeValue() {
        return BeforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        BeforeValue = beforeValue;
    }

    public String getFieldDisplayName() {
        return FieldDisplayName;
    }

    public void setFieldDisplayName(String fieldDisplayName) {
        FieldDisplayName = fieldDisplayName;
    }

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String fieldName) {
        FieldName = fieldName;
    }
}
