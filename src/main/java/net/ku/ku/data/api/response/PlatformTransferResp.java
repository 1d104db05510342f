/*
 * Holds the single Message string from a platform transfer reply, which callers can read and set.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class PlatformTransferResp {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
