/*
 * Holds a bank branch record with a branch ID and a branch name, both strings mapped by Gson from
 * keys of the same names.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetBranchInfoResp {





    @SerializedName("BankBranchID")
    private String BankBranchID;

    @SerializedName("BranchName")
    private String BranchName;


    public String getBankBranchID() {
        return BankBranchID;
    }

    public String getBranchName() {
        return BranchName;
    }
}
