/*
 * Gson response model that exposes only the Message string, with no setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class VerifyBankAccountExistResp {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
