/*
 * Gson response model whose only content is the server's Message string, which can be read but has
 * no setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class UpdateMemberIndexIDVerifiedResp {

    @SerializedName("Message")
    String Message;

    public String getMessage() {
        return Message;
    }
}
