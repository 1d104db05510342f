/*
 * Request body that sends the IdyKey given to the constructor, alongside the language code
 * inherited from BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckTodaySendCountWithIPAddressReq extends BaseReq {
    @SerializedName("IdyKey")
    private String IdyKey;

    public CheckTodaySendCountWithIPAddressReq(String idyKey) {
        IdyKey = idyKey;
    }
}
