/*
 * Holds one game event entry: game id, a status flag, event URL, style module number, and start
 * and end times.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetGameEventDataListResp {

    @SerializedName("GameID")
    private String GameID = "";

    /**
     * Defaults to true, so an entry without a Status key reads as true.
     */
    @SerializedName("Status")
    private boolean Status = true;

    @SerializedName("EventUrl")
    private String EventUrl = "";

    @SerializedName("StyleModule")
    private int StyleModule = 0;

    /**
     * The start and end times stay raw strings, since nothing here parses them, so callers must
     * convert them.
     */
    @SerializedName("StartTime")
    private String StartTime = "";

    @SerializedName("EndTime")
    private String EndTime = "";


    public String getGameID() {
        return GameID;
    }

    public boolean isStatus() {
        return Status;
    }

    public String getEventUrl() {
        return EventUrl;
    }

    public int getStyleModule() {
        return StyleModule;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }
}
