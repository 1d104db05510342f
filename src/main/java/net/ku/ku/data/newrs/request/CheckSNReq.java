/*
 * Request body made of action, sendSN, time t and val. All four can be set, but only t can be read
 * back.
 */
package net.ku.ku.data.newrs.request;

public class CheckSNReq {
    private String action;// 客戶端發出行為
    private Integer sendSN;
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private String val;// cv


    public void setAction(String action) {
        this.action = action;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * Lets a caller read back the time value it stored with setT.
     */
    public String getT() {
        return t;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }
}
