/*
 * Gson response model that exposes just the Message string from the JSON reply, with no setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class UpdateMessageStatusResp {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
