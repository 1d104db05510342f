/*
 * General request body with action, a free-form query string val, a sendSN serial and time t. Only
 * sendSN can be read back.
 */
package net.ku.ku.data.newrs.request;

public class CommonReq {

    private String action;// 客戶端發出行為
    private String val;// 查詢內容
    /**
     * Integer rather than int, so a request built without setSendSN keeps null here.
     */
    private Integer sendSN;// 客戶端發出行為流水號
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密


    public void setAction(String action) {
        this.action = action;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public void setT(String t) {
        this.t = t;
    }
}
