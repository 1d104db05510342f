/*
 * Gson response model for a withdrawal-password check, exposing only the Message string.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class VerifyWithdrawPwdResp extends DataResp<VerifyWithdrawPwdResp> {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
