/*
 * Identifies a game and sub-game, plus a domain and a language code, for a game-list request. The
 * constructor sets all four, but only the two ids have setters, so Domain and LanguageCode stay as
 * first given.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetGameListReq {
        @SerializedName("GameID")
        private  String GameID;
        @SerializedName("SubGameID")
        private String SubGameID;
        @SerializedName("Domain")
        private String Domain;
        @SerializedName("LanguageCode")
        private  String LanguageCode;


    public GetGameListReq(String GameID, String SubGameID,String Domain ,String LanguageCode) {
        this.GameID = GameID;
        this.SubGameID = SubGameID;
        this.Domain = Domain;
        this.LanguageCode = LanguageCode;
    }

    public String getGameID() {
        return GameID;
    }

    public void setGameID(String GameID) {
        this.GameID = GameID;
    }

    public String getSubGameID() {
        return SubGameID;
    }

    public void setSubGameID(String SubGameID) {
        this.SubGameID = SubGameID;
    }
}
