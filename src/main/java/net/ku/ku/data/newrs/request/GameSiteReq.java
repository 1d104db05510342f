/*
 * Carries just an action and an Integer val, each with a getter and setter. Unlike the other
 * request classes here, it has no time t or sendSN.
 */
package net.ku.ku.data.newrs.request;

public class GameSiteReq {
    private String action;// 客戶端發出行為
    private Integer val;

    public void setAction(String action) {
        this.action = action;
    }

    public void setVal(Integer val) {
        this.val = val;
    }

    public String getAction() {
        return action;
    }

    public Integer getVal() {
        return val;
    }
}
