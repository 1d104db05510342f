/*
 * Names the game and sub-game for a balance request; the constructor sets both strings, and the
 * setters can replace them before the object is serialized.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetBalanceReq extends BaseReq {

    @SerializedName("GameType")
    private String GameType;

    @SerializedName("SubGameType")
    private String SubGameType;

    /**
     * Values are stored unchecked, so null or empty strings pass straight through.
     */
    public GetBalanceReq(String gameType, String subGameType) {
        this.GameType = gameType;
        this.SubGameType = subGameType;
    }

    public String getGameType() {
        return GameType;
    }

    public void setGameType(String gameType) {
        GameType = gameType;
    }

    public String getSubGameType() {
        return SubGameType;
    }

    public void setSubGameType(String subGameType) {
        SubGameType = subGameType;
    }
}
