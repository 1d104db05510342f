/*
 * Request body of action, time t and sendSN, set through setters. sendSN is the single field that
 * can be read back.
 */
package net.ku.ku.data.newrs.request;

//開關
public class SwitchControllerReq {

    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private Integer sendSN;// 客戶端發出行為流水號

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public void setT(String t) {
        this.t = t;
    }
}
