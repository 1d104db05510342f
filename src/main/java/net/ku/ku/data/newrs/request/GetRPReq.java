/*
 * Carries action, time t, sendSN, a type code and an item count. sendSN is readable; the other
 * fields are write-only here.
 */
package net.ku.ku.data.newrs.request;

//取亂數
public class GetRPReq {

    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private Integer sendSN;// 客戶端發出行為流水號
    /**
     * Both are boxed Integers, so a field that is never set stays null instead of 0.
     */
    private Integer type;// 類型
    private Integer item;// 長度

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setItem(Integer item) {
        this.item = item;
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
