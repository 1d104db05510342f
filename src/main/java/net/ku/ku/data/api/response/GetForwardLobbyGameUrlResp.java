/*
 * Holds a single lobby game URL read from the Url key, with a getter and a setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetForwardLobbyGameUrlResp {

    @SerializedName("Url")
    private String Url;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
