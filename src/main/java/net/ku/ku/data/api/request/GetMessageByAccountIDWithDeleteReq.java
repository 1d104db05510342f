/*
 * Sends one IsSend value as a String rather than a boolean, so the JSON holds exactly the text the
 * caller passes.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class GetMessageByAccountIDWithDeleteReq {


    public GetMessageByAccountIDWithDeleteReq (String IsSend) {
        this.IsSend = IsSend;
    }


    @SerializedName("IsSend")
    private String IsSend;

}
