/*
 * Request body for banners: it carries action, time t and a sendSN serial. Of these, only sendSN
 * has a getter.
 */
package net.ku.ku.data.newrs.request;

public class BannerReq {
    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    /**
     * Boxed, so it stays null until setSendSN runs.
     */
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
