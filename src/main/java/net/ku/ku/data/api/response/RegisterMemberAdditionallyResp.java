/*
 * Carries a supplementary registration result as a Message string and an int StatusCode on a
 * DataResp base; a missing StatusCode reads as 0.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class RegisterMemberAdditionallyResp extends DataResp<RegisterMemberAdditionallyResp> {

    @SerializedName("Message")
    private String Message;

    @SerializedName("StatusCode")
    private int StatusCode;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getStatusCode() {
        return StatusCode;
    }
}
