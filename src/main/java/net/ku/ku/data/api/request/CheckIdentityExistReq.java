/*
 * Request body with an ID number, given to the constructor or the setter, plus the inherited
 * language code; the no-argument constructor leaves the number null.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckIdentityExistReq extends BaseReq {
    @SerializedName("IDNumber")
    String IDNumber;

    public CheckIdentityExistReq(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public CheckIdentityExistReq() {
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }
}
