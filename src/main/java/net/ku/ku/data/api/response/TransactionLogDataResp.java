/*
 * Describes one transaction log entry: its time, the transaction and remaining amounts, the source
 * and final target services by name and ID, and a deal type as both code and text. Values are
 * stored as received, with no conversion, and CreateTime stays a string.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class TransactionLogDataResp {

    @SerializedName("CreateTime")
    private String CreateTime;

    /**
     * Both amounts are long, so the JSON must give whole numbers; Gson throws on a value with a
     * fractional part such as 12.5.
     */
    @SerializedName("TransactionAmount")
    private long TransactionAmount;

    @SerializedName("RemainingAmount")
    private long RemainingAmount;

    @SerializedName("ServiceName")
    private String ServiceName;

    @SerializedName("FinalTargetServiceName")
    private String FinalTargetServiceName;

    @SerializedName("DealType")
    private int DealType;

    @SerializedName("DealTypeText")
    private String DealTypeText;

    @SerializedName("ServiceID")
    private String ServiceID;

    @SerializedName("FinalTargetServiceID")
    private String FinalTargetServiceID;

    public String getCreateTime() {
        return CreateTime;
    }

    public long getTransactionAmount() {
        return TransactionAmount;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public String getFinalTargetServiceName() {
        return FinalTargetServiceName;
    }

    public int getDealType() {
        return DealType;
    }

    public String getDealTypeText() {
        return DealTypeText;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public String getFinalTargetServiceID() {
        return FinalTargetServiceID;
    }

    public long getRemainingAmount() {
        return RemainingAmount;
    }
}
