/*
 * Holds the single Message string that Gson maps from the IP-access check response.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CheckClientIPAddressIsAllowAccessResp {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
