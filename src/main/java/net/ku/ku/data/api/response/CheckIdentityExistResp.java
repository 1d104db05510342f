/*
 * Maps the JSON Data value to a boolean; a missing key reads as false.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CheckIdentityExistResp {
    @SerializedName("Data")
    private boolean isIdExist;

    public boolean isIdExist() {
        return isIdExist;
    }
}
