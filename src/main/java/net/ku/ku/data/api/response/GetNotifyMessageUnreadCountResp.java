/*
 * Carries an unread notification count from the TotalItemCount key, on a DataResp base typed to
 * this class; the count stays 0 when the key is missing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetNotifyMessageUnreadCountResp extends DataResp<GetNotifyMessageUnreadCountResp> {

    @SerializedName("TotalItemCount")
    private int TotalItemCount;

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        TotalItemCount = totalItemCount;
    }
}
