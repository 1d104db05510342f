/*
 * Response body that Gson fills from JSON with a key, a VerifiedOverLimit flag and a message, all
 * read-only. The flag is a boxed Boolean, so it is null when the JSON lacks it.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckCellPhoneIsVerifiedOrOverLimitResp {


    @SerializedName("Key")
    private String Key;

    @SerializedName("VerifiedOverLimit")
    private Boolean VerifiedOverLimit;

    @SerializedName("Message")
    private String Message;

    public Boolean getVerifiedOverLimit() {
        return VerifiedOverLimit;
    }

    public String getMessage() {
        return Message;
    }

    public String getKey() {
        return Key;
    }
}
