/*
 * Holds the parameters for a paged trade query. The constructor sets all four values, and the
 * getters only read them back. Gson writes each value under the key in its @SerializedName
 * annotation.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class TradeReq extends BaseReq {

    @SerializedName("QueryType")
    private int QueryType;

    @SerializedName("TransType")
    private int TransType;

    @SerializedName("PageNumber")
    private int PageNumber;

    @SerializedName("RecordCounts")
    private int RecordCounts;

    /**
     * Values are stored as given, with no range checks. The class has no setters, so a different
     * page needs a new instance.
     */
    public TradeReq(int queryType, int transType, int pageNumber, int recordCounts) {
        this.QueryType = queryType;
        this.TransType = transType;
        this.PageNumber = pageNumber;
        this.RecordCounts = recordCounts;
    }

    public int getTransType() {
        return TransType;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public int getRecordCounts() {
        return RecordCounts;
    }

    public int getQueryType() {
        return QueryType;
    }
}
