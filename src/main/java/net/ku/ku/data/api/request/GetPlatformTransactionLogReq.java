/*
 * Builds the query for a page of transfer records. Four fields start from initializers that run
 * before the constructor body, and the constructor then fills in the target accounts, the date
 * range and the page number. Setters let the caller change the page, the range or the record count
 * before Gson serializes the object.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

//轉帳記錄

public class GetPlatformTransactionLogReq extends BaseReq {

    //從哪個帳號
    @SerializedName("ServiceID")
   private String ServiceID = "";
    //最大個數
    @SerializedName("RecordCounts")
   private int RecordCounts = 10;
   // 欄位名稱
    @SerializedName("OrderField")
   private String OrderField ="CreateTime";
    //降序排行
    @SerializedName("Desc")
   private String Desc = "true";
    /**
     * Only the five varying fields are taken here. ServiceID, OrderField and Desc keep their
     * initial values because nothing in the class changes them, and Desc goes out as the string
     * "true", not a boolean. StartDate and EndDate are strings with no format check, so the caller
     * decides their format.
     */
    public GetPlatformTransactionLogReq( String TargetServiceID,String FinalTargetServiceID,String StartDate,String EndDate,int PageNumber) {
        this.TargetServiceID = TargetServiceID;
        this.FinalTargetServiceID = FinalTargetServiceID;
        this.StartDate = StartDate;
        this.EndDate=EndDate;
        this.PageNumber = PageNumber;
    }

    //到哪個帳號
    @SerializedName("TargetServiceID")
    private String TargetServiceID;


    //到哪個帳號
    @SerializedName("FinalTargetServiceID")
    private String FinalTargetServiceID;


    //開始時間
    @SerializedName("StartDate")
    private String StartDate;

    //結束時間
    @SerializedName("EndDate")
    private String EndDate;


    //分頁頁數
    @SerializedName("PageNumber")
    private int  PageNumber;

    public String getTargetServiceID() {
        return TargetServiceID;
    }

    public void setTargetServiceID(String targetServiceID) {
        TargetServiceID = targetServiceID;
    }

    public String getFinalTargetServiceID() {
        return FinalTargetServiceID;
    }

    public void setFinalTargetServiceID(String finalTargetServiceID) {
        FinalTargetServiceID = finalTargetServiceID;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        PageNumber = pageNumber;
    }

    /**
     * RecordCounts starts at 10 from its initializer; setRecordCounts is the only way to send a
     * different count.
     */
    public int getRecordCounts() {
        return RecordCounts;
    }

    public void setRecordCounts(int recordCounts) {
        RecordCounts = recordCounts;
    }
}
