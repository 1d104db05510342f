/*
 * Holds one IsEnable value as a string, defaulting to "" when Gson finds no such key.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberPlatfromTransferSwitchResp {
    @SerializedName("IsEnable")
    private String IsEnable;

    public GetMemberPlatfromTransferSwitchResp() {
        IsEnable = "";
    }

    public String getIsEnable() {
        return IsEnable;
    }

}
