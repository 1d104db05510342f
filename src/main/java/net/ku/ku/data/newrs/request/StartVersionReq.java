/*
 * Sends the client version in val, along with action, a push flag, time t and sendSN. Every field
 * has a setter; only sendSN has a getter.
 */
package net.ku.ku.data.newrs.request;

public class StartVersionReq {

    private String action;// 客戶端發出行為
    private String val;// 客戶端版本
    /**
     * Kept as a String, so the flag value is sent as text and stays null when setPush is never
     * called.
     */
    private String push;// 是否為推播 ("1")
    private String t;// 時間T（yyyy-MM-dd hh:mi:ss)->進行Des加密
    private Integer sendSN;// 客戶端發出行為流水號

    public void setAction(String action) {
        this.action = action;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
