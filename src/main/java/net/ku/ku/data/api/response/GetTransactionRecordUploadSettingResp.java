/*
 * Tells whether transaction record upload is open and gives its limit count. A missing key leaves
 * IsOpen false and LimitCount 1, and the setters override either value.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetTransactionRecordUploadSettingResp {


    public void setOpen(boolean open) {
        IsOpen = open;
    }

    public void setLimitCount(int limitCount) {
        LimitCount = limitCount;
    }

    @SerializedName("IsOpen")
    private boolean IsOpen = false;
    @SerializedName("LimitCount")
    private int LimitCount = 1;

    public boolean isOpen() {
        return IsOpen;
    }

    public int getLimitCount() {
        return LimitCount;
    }
}
