/*
 * Holds an account ID, account name and two integer types from the deposit-info response. The
 * no-argument constructor that Gson calls defaults them to "" and 0, so a missing key leaves ""
 * rather than null.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositInfoResp {
    @SerializedName("AccountID")
    private String AccountID;
    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("LevelType")
    private int LevelType;
    @SerializedName("TestType")
    private int TestType;

    public GetMemberDepositInfoResp() {
        AccountID = "";
        AccountName = "";
        LevelType = 0;
        TestType = 0;
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getAccountName() {
        return AccountName;
    }

    public int getLevelType() {
        return LevelType;
    }

    public int getTestType() {
        return TestType;
    }
}
