/*
 * Adds a Message string to DataResp, with Data typed as this same class, so one response can carry
 * both a message and a nested object.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class DataMessageResp extends DataResp<DataMessageResp> {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
