/*
 * Holds one page of transaction log entries as an array, with its Pager block and a total item
 * count that defaults to 0. Data and Pager stay null when their keys are missing, and the setters
 * let callers replace each part.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class TransactionLogResp {
    @SerializedName("Data")
    private TransactionLogDataResp[] Data;

    @SerializedName("Pager")
    private PagerResp Pager;

    @SerializedName("TotalItemCount")
    private int TotalItemCount = 0;

    public TransactionLogDataResp[] getData() {
        return Data;
    }

    public PagerResp getPager() {
        return Pager;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public void setData(TransactionLogDataResp[] data) {
        Data = data;
    }

    public void setPager(PagerResp pager) {
        Pager = pager;
    }

    public void setTotalItemCount(int totalItemCount) {
        TotalItemCount = totalItemCount;
    }
}
