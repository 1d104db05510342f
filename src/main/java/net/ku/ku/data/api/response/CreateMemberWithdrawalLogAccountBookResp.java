/*
 * Holds the Message string returned when an account-book withdrawal log is created.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class CreateMemberWithdrawalLogAccountBookResp {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
