/*
 * Holds six on/off settings keyed GameI to GameVI. GameII and GameIII start true and the rest
 * start false, so a missing key reads with those defaults. The setters let callers change any flag
 * after parsing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetPlatformTransferSettingByGameAccountIDResp {


    @SerializedName("GameI")
    private boolean GameI = false;
    @SerializedName("GameII")
    private boolean GameII = true;
    @SerializedName("GameIII")
    private boolean GameIII = true;
    @SerializedName("GameIV")
    private boolean GameIV = false;
    @SerializedName("GameV")
    private boolean GameV = false;
    @SerializedName("GameVI")
    private boolean GameVI = false;

    /**
     * These boolean getters use the get prefix, not is, so bean tools that look for isGameI will
     * not find them; each getter and setter touches one flag only.
     */
    public boolean getGameI() {
        return GameI;
    }

    public boolean getGameII() {
        return GameII;
    }

    public boolean getGameIII() {
        return GameIII;
    }

    public boolean getGameIV() {
        return GameIV;
    }

    public boolean getGameV() {
        return GameV;
    }

    public boolean getGameVI() {
        return GameVI;
    }

    public void setGameI(boolean gameI) {
        GameI = gameI;
    }

    public void setGameII(boolean gameII) {
        GameII = gameII;
    }

    public void setGameIII(boolean gameIII) {
        GameIII = gameIII;
    }

    public void setGameIV(boolean gameIV) {
        GameIV = gameIV;
    }

    public void setGameV(boolean gameV) {
        GameV = gameV;
    }

    public void setGameVI(boolean gameVI) {
        GameVI = gameVI;
    }
}
