/*
 * Holds action, val and time t for one request. Unlike most request classes here, it has no sendSN
 * field.
 */
package net.ku.ku.data.newrs.request;

public class HiReq {

    private String action;// 發出行為
    private String val;// 發送流水號
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)

    public void setAction(String action) {
        this.action = action;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setT(String t) {
        this.t = t;
    }
}
