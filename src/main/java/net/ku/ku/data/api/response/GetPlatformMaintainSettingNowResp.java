/*
 * Reports for one service or game whether it is under maintenance now, with its end time; missing
 * keys default to empty strings or false.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetPlatformMaintainSettingNowResp {
    @SerializedName("ServiceName")
    private String ServiceName = "";
    @SerializedName("ServiceID")
    private String ServiceID = "";
    @SerializedName("GameID")
    private String GameID = "";
    @SerializedName("SubItemID")
    private String SubItemID = "";
    @SerializedName("IsMaintain")
    private boolean IsMaintain = false;
    /**
     * Kept as the raw string from the reply and not parsed here, so its format is whatever the
     * server sends.
     */
    @SerializedName("EndTime")
    private String EndTime = "";

    public String getServiceName() {
        return ServiceName;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public String getGameID() {
        return GameID;
    }

    public String getSubItemID() {
        return SubItemID;
    }

    public boolean isMaintain() {
        return IsMaintain;
    }

    public String getEndTime() {
        return EndTime;
    }
}
