/*
 * Complaint request body that pairs the member's cell phone and complaint text with a customer
 * service agent's account ID, nickname and performance ID. The constructor sets all five, each
 * field also has a getter and a setter, and the language code comes from BaseReq.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateComplaintReq extends BaseReq {
    @SerializedName("CellPhone")
    private String CellPhone;
    @SerializedName("ComplaintContent")
    private String ComplaintContent;
    @SerializedName("CustServiceAccountID")
    private String CustServiceAccountID;
    @SerializedName("CustServiceNickName")
    private String CustServiceNickName;
    /**
     * A primitive int, so unlike the string fields it can never be null and always appears in the
     * JSON, as 0 when nothing else is given.
     */
    @SerializedName("CustServicePerformanceID")
    private int CustServicePerformanceID;

    /**
     * The parameters go phone, agent account ID, agent nickname, performance ID and then complaint
     * content, so the content is always the last argument even though it is the second field
     * declared.
     */
    public CreateComplaintReq(String cellPhone, String customerServiceAccountID, String customerServiceNickName, int customerServicePerformanceID, String complaintContent) {
        CellPhone = cellPhone;
        CustServiceAccountID = customerServiceAccountID;
        CustServiceNickName = customerServiceNickName;
        CustServicePerformanceID = customerServicePerformanceID;
        ComplaintContent = complaintContent;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.CellPhone = cellPhone;
    }

    public String getCustServiceAccountID() {
        return CustServiceAccountID;
    }

    /**
     * The setter parameters use the longer "customerService" wording but write the CustService
     * fields, so the JSON keys stay as in the annotations.
     */
    public void setCustServiceAccountID(String customerServiceAccountID) {
        this.CustServiceAccountID = customerServiceAccountID;
    }

    public String getCustServiceNickName() {
        return CustServiceNickName;
    }

    public void setCustServiceNickName(String customerServiceNickName) {
        this.CustServiceNickName = customerServiceNickName;
    }

    public int getCustServicePerformanceID() {
        return CustServicePerformanceID;
    }

    public void setCustServicePerformanceID(int customerServicePerformanceID) {
        this.CustServicePerformanceID = customerServicePerformanceID;
    }

    public String getComplaintContent() {
        return ComplaintContent;
    }

    public void setComplaintContent(String complaintContent) {
        this.ComplaintContent = complaintContent;
    }
}
