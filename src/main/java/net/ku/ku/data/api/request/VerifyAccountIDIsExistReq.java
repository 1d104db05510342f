/*
 * Carries an account ID, an IdyKey and a FingerIDX value as a Gson request body.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class VerifyAccountIDIsExistReq extends BaseReq {

    @SerializedName("IdyKey")
    private String IdyKey;

    @SerializedName("AccountID")
    private String AccountID;

    @SerializedName("FingerIDX")
    private String FingerIDX;

    /**
     * IdyKey is not taken here and stays null until setIdyKey is called. Callers that need it must
     * set it before the request is serialized.
     */
    public VerifyAccountIDIsExistReq(String accountID, String fingerIDX) {
        AccountID = accountID;
        FingerIDX = fingerIDX;
    }

    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public void setIdyKey(String idyKey) {
        IdyKey = idyKey;
    }

    public String getAccountID() {
        return AccountID;
    }
}
