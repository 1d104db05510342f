/*
 * Carries a member index verification result as the int VerifyStatus, which is 0 when the key is
 * missing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class MemberIndexVerifyPassResp extends DataResp<MemberIndexVerifyPassResp> {

    @SerializedName("VerifyStatus")
    private int VerifyStatus = 0;

    public int getVerifyStatus() {
        return VerifyStatus;
    }
}
