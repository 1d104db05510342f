/*
 * Read-only holder for a member's deposit details, filled by Gson through its SerializedName keys
 * and exposed by getters.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositInfoByAccountIDResp {
    /**
     * All fields use boxed types and no constructor sets defaults, so each getter returns null
     * when its key is missing, not false or 0.
     */
    @SerializedName("IsNewMember")
    private Boolean IsNewMember;

    @SerializedName("AccountID")
    private String AccountID;

    @SerializedName("MemberGrade")
    private String MemberGrade;

    @SerializedName("AccountName")
    private String AccountName;

    @SerializedName("PayNumber")
    private String PayNumber;

    @SerializedName("LevelType")
    private Integer LevelType;

    @SerializedName("TestType")
    private Integer TestType;

    /**
     * A caller that unboxes this into a primitive boolean gets a NullPointerException when the
     * value is null.
     */
    public Boolean isNewMember() {
        return IsNewMember;
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getMemberGrade() {
        return MemberGrade;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getPayNumber() {
        return PayNumber;
    }

    public Integer getLevelType() {
        return LevelType;
    }

    public Integer getTestType() {
        return TestType;
    }
}
