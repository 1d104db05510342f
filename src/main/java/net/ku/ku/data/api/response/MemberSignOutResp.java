/*
 * Carries the sign-out reply's Message string on a DataResp base; it is null when the key is
 * missing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class MemberSignOutResp extends DataResp<MemberSignOutResp> {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
