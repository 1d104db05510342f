/*
 * Pairs a bank branch id with a language code for a branch lookup; both are fixed at construction
 * because the class has no getters or setters.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetBranchInfoByBankBranchIDReq {

    public GetBranchInfoByBankBranchIDReq( String BankBranchID,String LanguageCode) {
        this.BankBranchID = BankBranchID;
        this.LanguageCode = LanguageCode;
    }

    @SerializedName("BankBranchID")
    private String BankBranchID;

    @SerializedName("LanguageCode")
    private String LanguageCode;

}
