/*
 * Holds a verification status response: three flags and an error message. It extends DataResp with
 * itself as the type argument, so a nested Data object of the same shape can also be read. The
 * instance initializer gives false and empty-string defaults for absent keys.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CheckIsForcedToVerifyResp extends DataResp<CheckIsForcedToVerifyResp> {

    @SerializedName("IsForcedToVerify")
    private boolean IsForcedToVerify;

    @SerializedName("IsVerifyIdentify")
    private boolean IsVerifyIdentify;

    @SerializedName("IsVerify")
    private boolean IsVerify;

    @SerializedName("ErrorMsg")
    private String ErrorMsg;

    {
        IsForcedToVerify = false;
        IsVerifyIdentify = false;
        IsVerify = false;
        ErrorMsg = "";
    }


    public boolean isForcedToVerify() {
        return IsForcedToVerify;
    }

    public boolean isVerifyIdentify() {
        return IsVerifyIdentify;
    }

    /**
     * Named with get, unlike the other two flag accessors, which use is.
     */
    public boolean getVerify() {
        return IsVerify;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }


    @Override
     public String toString() {
        // The output includes IsForcedToVerify, IsVerify and ErrorMsg, but not IsVerifyIdentify.
        return "CheckIsForcedToVerifyResp{" +
                "IsForcedToVerify=" + IsForcedToVerify +
                ", IsVerify=" + IsVerify +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                '}';
    }
}
