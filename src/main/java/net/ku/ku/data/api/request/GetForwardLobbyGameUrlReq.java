/*
 * Collects six strings that identify a lobby game and its context for a URL request, plus any
 * fields inherited from BaseReq. The constructor sets all six; four have getters and setters,
 * while Domain and Cypher can be set only there.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetForwardLobbyGameUrlReq extends BaseReq {

    @SerializedName("GameID")
    private String GameID;
    @SerializedName("SubGameID")
    private String SubGameID;
    @SerializedName("GameCode")
    private String GameCode;
    /**
     * The JSON key is Groupcode with a lower-case c, matching the field name rather than
     * GroupCode.
     */
    @SerializedName("Groupcode")
    private String Groupcode;
    @SerializedName("Domain")
    private String Domain;
    @SerializedName("Cypher")
    private String Cypher;

    /**
     * All six parameters are Strings, so swapping two of them still compiles and sends the values
     * under the wrong keys.
     */
    public GetForwardLobbyGameUrlReq(String GameID, String SubGameID,String GameCode,String Groupcode,String Domain,String Cypher) {
        this.GameID = GameID;
        this.SubGameID = SubGameID;
        this.GameCode = GameCode;
        this.Groupcode = Groupcode;
        this.Domain = Domain;
        this.Cypher = Cypher;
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

    public String getGameCode() {
        return GameCode;
    }

    public void setGameCode(String GameCode) {
        this.GameCode = GameCode;
    }


    public String getGroupcode() {
        return Groupcode;
    }

    public void setGroupcode(String Groupcode) {
        this.Groupcode = Groupcode;
    }

}
