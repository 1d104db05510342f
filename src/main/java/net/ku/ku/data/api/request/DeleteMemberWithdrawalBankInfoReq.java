/*
 * Sends a single Guid, set only by the constructor, together with any fields inherited from
 * BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class DeleteMemberWithdrawalBankInfoReq extends BaseReq {

    public DeleteMemberWithdrawalBankInfoReq(String Guid) {
        this.Guid = Guid;
    }

    @SerializedName("Guid")
    private String Guid;
}
