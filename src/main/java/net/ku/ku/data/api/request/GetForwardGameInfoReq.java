/*
 * Holds a game type and a sub-game type for a game-info request; unlike GetBalanceReq it does not
 * extend BaseReq and has no accessors.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetForwardGameInfoReq {

    public GetForwardGameInfoReq(String GameType,String SubGameType) {
        this.GameType = GameType;
        this.SubGameType = SubGameType;
    }


    @SerializedName("GameType")
    private String GameType;

    @SerializedName("SubGameType")
    private String SubGameType;


}
