/*
 * Holds action, time t and a cv version string for one request, with setters and no getters.
 */
package net.ku.ku.data.newrs.request;

public class CodeFileReq {
    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private String cv;// 版本

    public void setAction(String action) {
        this.action = action;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public void setT(String t) {
        this.t = t;
    }
}
