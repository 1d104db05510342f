/*
 * Shaped like the branch-id lookup but keyed by bank code: a bank code and a language code, both
 * fixed at construction.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetBranchInfoReq {

    public GetBranchInfoReq( String BankCodeID,String LanguageCode) {
        this.BankCodeID = BankCodeID;
        this.LanguageCode = LanguageCode;
    }

    @SerializedName("BankCodeID")
    private String BankCodeID;

    @SerializedName("LanguageCode")
    private String LanguageCode;

}
