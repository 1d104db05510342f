/*
 * Carries a game type string and a sub-game type string as a Gson body. The constructor sets both,
 * and the setters let the same instance be changed before it is sent.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class TransferGamesAllPointToMainReq extends BaseReq {

    @SerializedName("GameType")
    private String GameType;

    @SerializedName("SubGameType")
    private String SubGameType;

    public TransferGamesAllPointToMainReq(String gameType, String subGameType) {
        GameType = gameType;
        SubGameType = subGameType;
    }

    public void setGameType(String gameType) {
        GameType = gameType;
    }

    public void setSubGameType(String subGameType) {
        SubGameType = subGameType;
    }
}
