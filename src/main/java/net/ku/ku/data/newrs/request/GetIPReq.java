package net.ku.ku.data.newrs.request;

/**
 * Request body of action, time t and sendSN. It has setters and no getters, so its values cannot
 * be read back through this class.
 */
public class GetIPReq {
    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private Integer sendSN;// 客戶端發出行為流水號

    public void setAction(String action) {
        this.action = action;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }
}
