/*
 * Request body with one message string, set by the constructor and replaceable through the setter,
 * alongside the language code inherited from BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateMessageReq extends BaseReq {
    @SerializedName("Message")
    private String Message;

    public CreateMessageReq(String message) {
        Message = message;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
