/*
 * Gson maps the action, data and sn keys onto fields, yet only data has a getter.
 */
package net.ku.ku.data.newrs.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WebUrlBlackListResp {

    @SerializedName("action")
    private String action;

    @SerializedName("data")
    private ArrayList<String> data;

    /**
     * Primitive int, so it reads 0 if the key is absent.
     */
    @SerializedName("sn")
    private int sn;

    public ArrayList<String> getData() {
        return data;
    }
}
