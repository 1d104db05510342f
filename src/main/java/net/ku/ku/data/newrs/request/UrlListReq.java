/*
 * Request body made of action, time t and sendSN. Of these, only sendSN has a getter as well as a
 * setter.
 */
package net.ku.ku.data.newrs.request;

public class UrlListReq {
    private String action;// 設置列表
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private Integer sendSN;// 發送流水號

    public void setAction(String action) {
        this.action = action;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public void setT(String t) {
        this.t = t;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
