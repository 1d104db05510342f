/*
 * Holds the registration reply, on a DataResp base: cookie ID, nickname, AID, token, account ID
 * and phone number. Every field starts null and stays null for any missing key. Each setter
 * replaces one field, so callers can fill in or change values after parsing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class RegisterMemberResp extends DataResp<RegisterMemberResp> {

    /**
     * CookieID is the one field here that the sign-in reply does not have.
     */
    @SerializedName("CookieID")
    private String CookieID;

    @SerializedName("NickName")
    private String NickName;

    @SerializedName("AID")
    private String AID;

    @SerializedName("Token")
    private String Token;

    @SerializedName("AccountID")
    private String AccountID;

    @SerializedName("CellPhone")
    private String CellPhone;

    public String getCookieID() {
        return CookieID;
    }

    public void setCookieID(String cookieID) {
        CookieID = cookieID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String aid) {
        AID = aid;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }
}
