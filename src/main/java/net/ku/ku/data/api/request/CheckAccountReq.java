/*
 * Request body that sends a GameType string; the constructor leaves the LanguageCode inherited
 * from BaseReq unset until setLanguageCode is called.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckAccountReq extends BaseReq {
    @SerializedName("GameType")
    private String GameType;

    public CheckAccountReq(String gameType) {
        GameType = gameType;
    }

    public String getGameType() {
        return GameType;
    }

    public void setGameType(String gameType) {
        GameType = gameType;
    }

}
