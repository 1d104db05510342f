/*
 * Carries a code together with a game ID and a sub-game ID for a Gson request. All three are fixed
 * by the constructor and exposed only through getters.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class VerifyLobbyProtectCodeReq {

    @SerializedName("Code")
    private String Code;

    @SerializedName("GameID")
    private String GameID;

    @SerializedName("SubGameID")
    private String SubGameID;

    public VerifyLobbyProtectCodeReq(String code, String gameID, String subGameID) {
        Code = code;
        GameID = gameID;
        SubGameID = subGameID;
    }

    public String getCode() {
        return Code;
    }

    public String getGameID() {
        return GameID;
    }

    public String getSubGameID() {
        return SubGameID;
    }
}
